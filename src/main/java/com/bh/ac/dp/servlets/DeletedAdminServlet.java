/*
 * Serves the admin page for browsing tracked deletions across spaces. A GET renders a space
 * selection template with every space from the space manager, the context path and a token from
 * the checker service. A POST reads the chosen space key from the spaces parameter and renders the
 * results template for that space. Both methods first require a valid license and a system
 * administrator as the current user; otherwise they write nothing.
 */
package com.bh.ac.dp.servlets;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.bh.ac.dp.services.ConditionsCheckerService;
import com.bh.ac.dp.services.PDEService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is responsible for handling the content of the DeletedStatsAdmin Page.
 */
public class DeletedAdminServlet extends HttpServlet {

    private final TemplateRenderer templateRenderer;
    private final SpaceManager spaceManager;
    private final PDEService pdeService;
    private final ConditionsCheckerService conditionsCheckerService;
    private final UserManager userManager;


    /**
     * Instantiates a new Deleted admin servlet.
     * @param templateRenderer the templateRenderer
     * @param spaceManager the spaceManager
     * @param pdeService the pdeService
     * @param conditionsCheckerService the conditionsCheckerService
     * @param userManager the userManager
     */
    public DeletedAdminServlet(TemplateRenderer templateRenderer, SpaceManager spaceManager, PDEService pdeService, ConditionsCheckerService conditionsCheckerService, UserManager userManager) {
        this.templateRenderer = templateRenderer;
        this.spaceManager = spaceManager;
        this.pdeService = pdeService;
        this.conditionsCheckerService = conditionsCheckerService;
        this.userManager = userManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        // The current user comes from the thread-local authenticated user. If either check fails,
        // the response is left without a body.
        if (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get())) {

            Map<String, Object> context = new HashMap<>();
            PrintWriter writer = resp.getWriter();

            // Every space is passed to the template under the key spaces, the same name that
            // doPost reads back as a request parameter.
            context.put("spaces", spaceManager.getAllSpaces());
            context.put("contextPath", req.getContextPath());
            context.put("token", conditionsCheckerService.getToken(req));
            templateRenderer.render("templates/bht-deleted-admin.vm", context, writer);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {


        if (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get())) {


            PrintWriter writer = resp.getWriter();
            String spaceKey = req.getParameter("spaces");
            // A missing or empty spaces parameter, for example a POST with spaces="", re-renders
            // the selection template with only the token in its context. It then returns before
            // any results are rendered.
            if (spaceKey == null || spaceKey.isEmpty()) {
                templateRenderer.render("templates/bht-deleted-admin.vm", Collections.singletonMap("token", conditionsCheckerService.getToken(req)), writer);
                return;
            }

            Map<String, Object> context = new HashMap<>();
            // The results template gets the service and user manager objects themselves, plus the
            // chosen space key, rather than data computed here.
            context.put("pdeService", pdeService);
            context.put("spaceKey", spaceKey);
            context.put("contextPath", req.getContextPath());
            context.put("userManager", userManager);
            context.put("token", conditionsCheckerService.getToken(req));
            templateRenderer.render("templates/bht-deleted-admin-results.vm", context, writer);
        }
    }
}
