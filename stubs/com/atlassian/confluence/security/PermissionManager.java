// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.HashSet;
import java.util.Set;

public class PermissionManager {
    /**
     * Only these two test-filled sets count, not Confluence's global permissions or groups.
     */
    private final Set<ConfluenceUser> systemAdministrators = new HashSet<>();
    private final Set<ConfluenceUser> confluenceAdministrators = new HashSet<>();

    public void addSystemAdministrator(ConfluenceUser user) { systemAdministrators.add(user); }

    public void addConfluenceAdministrator(ConfluenceUser user) { confluenceAdministrators.add(user); }

    public boolean isSystemAdministrator(ConfluenceUser user) { return systemAdministrators.contains(user); }

    public boolean isConfluenceAdministrator(ConfluenceUser user) { return confluenceAdministrators.contains(user); }
}
