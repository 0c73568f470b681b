// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.sal.api.user;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

public class UserManager {
    public UserProfile getRemoteUser() { return AuthenticatedUserThreadLocal.get(); }
}
