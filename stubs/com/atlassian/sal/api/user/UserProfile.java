// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.sal.api.user;

public interface UserProfile {
    String getUsername();

    UserKey getUserKey();
}
