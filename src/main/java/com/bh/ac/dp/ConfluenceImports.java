/*
 * Pulls host-application services into the plugin's Spring context so the other classes can
 * receive them by constructor injection. The spring scanner reads the annotated constructor
 * parameters at build time. @ConfluenceImport marks Confluence's own beans, and @ComponentImport
 * marks services exported by other plugins, such as ActiveObjects, the template renderer and the
 * license manager.
 */
package com.bh.ac.dp;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import javax.inject.Inject;

// Declares the host components imported by the plugin
public class ConfluenceImports
{

    /**
     * The body stays empty because the annotations alone cause the imports. Removing a parameter
     * here can leave classes such as the listener and the services without that dependency.
     */
    @Inject
    public ConfluenceImports(@ConfluenceImport PageManager pageManager,
                             @ConfluenceImport HttpContext httpContext,
                             @ComponentImport TemplateRenderer templateRenderer,
                             @ConfluenceImport UserManager userManager,
                             @ConfluenceImport SpaceManager spaceManager,
                             @ComponentImport EventPublisher eventPublisher,
                             @ComponentImport ActiveObjects activeObjects,
                             @ConfluenceImport PermissionManager permissionManager,
                             @ConfluenceImport SpacePermissionManager spacePermissionManager,
                             @ConfluenceImport UserAccessor userAccessor,
                             @ComponentImport PluginLicenseManager pluginLicenseManager)
    {
    }
}
