// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserProfile;

import java.util.UUID;

public class ConfluenceUser implements UserProfile {
    private final String name;
    private final UserKey key = new UserKey(UUID.randomUUID().toString());

    public ConfluenceUser(String name) { this.name = name; }

    public String getUsername() { return name; }

    public UserKey getUserKey() { return key; }
}
