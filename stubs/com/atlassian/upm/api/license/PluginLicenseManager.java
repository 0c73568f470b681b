// Stand-in for the Confluence/Atlassian API, which cannot be had here. It has no licence: only a test's own call sets one.
package com.atlassian.upm.api.license;

import io.atlassian.fugue.Option;

public class PluginLicenseManager {
    private PluginLicense license;

    public Option<PluginLicense> getLicense() { return Option.option(license); }

    public void setLicense(PluginLicense license) { this.license = license; }
}
