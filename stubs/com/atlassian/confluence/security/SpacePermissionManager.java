// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpacePermissionManager {
    private final Set<List<Object>> permissions = new HashSet<>();

    public void addPermission(String permission, Space space, ConfluenceUser user) {
        permissions.add(List.of(permission, space, user));
    }

    public boolean hasPermission(String permission, Space space, ConfluenceUser user) {
        // Null space or user: false, unlike Confluence's global or anonymous checks.
        return space != null && user != null && permissions.contains(List.of(permission, space, user));
    }
}
