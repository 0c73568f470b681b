/*
 * Web-fragment condition that shows its item only while the plugin holds a license for which the
 * license manager reports no error.
 */
package com.bh.ac.dp.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.beans.factory.annotation.Autowired;

public class MyLicenseCondition extends BaseConfluenceCondition
{
    private final PluginLicenseManager pluginLicenseManager;

    @Autowired
    public MyLicenseCondition(PluginLicenseManager pluginLicenseManager)
    {this.pluginLicenseManager = pluginLicenseManager;}

    @Override
    protected boolean shouldDisplay(final WebInterfaceContext webInterfaceContext)
    {
        return licenseOK();
    }

    /**
     * Returns false when getLicense yields no license at all, or when the license it yields has an
     * error defined. Only a present, error-free license passes.
     */
    private boolean licenseOK()
    {
        if(!pluginLicenseManager.getLicense().isDefined())
        {
            return false;
        }
        if(pluginLicenseManager.getLicense().get().getError().isDefined())
        {
            return false;
        }
        return true;
    }
}
