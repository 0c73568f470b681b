// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.user;

public interface UserAccessor {
}
