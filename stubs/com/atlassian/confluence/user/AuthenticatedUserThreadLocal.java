// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.user;

public class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    public static ConfluenceUser get() { return USER.get(); }

    public static void set(ConfluenceUser user) { USER.set(user); }
}
