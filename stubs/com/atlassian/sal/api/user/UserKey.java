// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.sal.api.user;

public class UserKey {
    private final String value;

    public UserKey(String value) { this.value = value; }

    public String getStringValue() { return value; }
}
