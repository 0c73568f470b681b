// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.upm.api.license;

import io.atlassian.fugue.Option;

public class PluginLicense {
    private final LicenseError error;

    public PluginLicense(LicenseError error) { this.error = error; }

    public Option<LicenseError> getError() { return Option.option(error); }
}
