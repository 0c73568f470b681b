// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.upm.api.license;

public enum LicenseError {
    EXPIRED
}
