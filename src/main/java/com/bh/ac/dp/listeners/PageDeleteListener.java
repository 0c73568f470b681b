/*
 * Records page deletions in the plugin's event store while the plugin is licensed.
 * afterPropertiesSet registers the bean with the event publisher so both handleEvent methods
 * receive events, and destroy unregisters it. A single-page removal writes one DELETE row. A
 * hierarchy deletion writes a DELETE_HIERARCHY row for the root and one for each descendant, each
 * through PDEService, with the acting user taken from the current request.
 */
package com.bh.ac.dp.listeners;

import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.pagehierarchy.DeletePageHierarchyStartEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.bh.ac.dp.models.PageActions;
import com.bh.ac.dp.services.PDEService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PageDeleteListener implements InitializingBean, DisposableBean {
    private final EventPublisher eventPublisher;
    private final UserManager userManager;
    private final PDEService pdeService;
    private final PluginLicenseManager pluginLicenseManager;

    @Autowired
    public PageDeleteListener(EventPublisher eventPublisher,
                              UserManager userManager,
                              PDEService pdeService,
                              PluginLicenseManager pluginLicenseManager) {
        this.eventPublisher = eventPublisher;
        this.userManager = userManager;
        this.pdeService = pdeService;
        this.pluginLicenseManager = pluginLicenseManager;
    }


    @EventListener
    public void handleEvent(PageRemoveEvent pageRemoveEvent) {

        if (licenseOK()) {
            // The pattern gives the full month name, a two-digit day, the year, a 12-hour clock
            // and an AM/PM marker. A fresh formatter per call keeps it unshared between threads,
            // as SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");
            // The stored timestamp is the event's own, while eventTime is the current wall-clock
            // time formatted by the pattern above, so the two can differ slightly.
            pdeService.createPageEventModel(pageRemoveEvent.getPage().getId(),
                    pageRemoveEvent.getPage().getTitle(),
                    userManager.getRemoteUser().getUsername(),
                    userManager.getRemoteUser().getUserKey().getStringValue(),
                    pageRemoveEvent.getTimestamp(),
                    sdf.format(new Date()),
                    pageRemoveEvent.getPage().getSpaceKey(),
                    PageActions.DELETE.toString());
        }
    }

    @EventListener
    public void handleEvent(DeletePageHierarchyStartEvent deletePageHierarchyStartEvent) {
        if (licenseOK()) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a");
            pdeService.createPageEventModel(deletePageHierarchyStartEvent.getPage().getId(),
                    deletePageHierarchyStartEvent.getPage().getTitle(),
                    userManager.getRemoteUser().getUsername(),
                    userManager.getRemoteUser().getUserKey().getStringValue(),
                    deletePageHierarchyStartEvent.getTimestamp(),
                    sdf.format(new Date()),
                    deletePageHierarchyStartEvent.getPage().getSpaceKey(),
                    PageActions.DELETE_HIERARCHY.toString());

            // Descendant rows share the root's event timestamp and action type, but each formats
            // the current time afresh. If the root has no descendants, only the root row is
            // written.
            for (Page page : deletePageHierarchyStartEvent.getPage().getDescendants()) {
                pdeService.createPageEventModel(page.getId(),
                        page.getTitle(),
                        userManager.getRemoteUser().getUsername(),
                        userManager.getRemoteUser().getUserKey().getStringValue(),
                        deletePageHierarchyStartEvent.getTimestamp(),
                        sdf.format(new Date()),
                        page.getSpaceKey(),
                        PageActions.DELETE_HIERARCHY.toString());
            }
        }
    }


    /**
     * Same test as the license condition: no license, or a license with an error, means nothing is
     * recorded.
     */
    private boolean licenseOK() {
        if (!pluginLicenseManager.getLicense().isDefined()) {
            return false;
        }
        if (pluginLicenseManager.getLicense().get().getError().isDefined()) {
            return false;
        }
        return true;
    }

    @Override
    public void destroy() throws Exception {
        // Unregistering on teardown stops the publisher from delivering events to a bean Spring
        // has already discarded.
        eventPublisher.unregister(this);

    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
