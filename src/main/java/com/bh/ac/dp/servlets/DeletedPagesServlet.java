/*
 * Renders the deleted pages statistics page for the single space named by the key request
 * parameter. Access needs a valid license and either space administration on that space or system
 * administration. The template then receives the service and user manager objects, the key, the
 * context path and a token from the checker service.
 */
package com.bh.ac.dp.servlets;

import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.bh.ac.dp.services.ConditionsCheckerService;
import com.bh.ac.dp.services.PDEService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles the request of user and admin to get the deleted pages for a space
 */
public class DeletedPagesServlet extends HttpServlet {


    private final TemplateRenderer templateRenderer;
    /**
     * Supplies the request from which the key parameter is read, instead of the req argument
     * passed to doGet.
     */
    private final HttpContext httpContext;
    private final UserManager userManager;
    private final PDEService pdeService;
    private final SpaceManager spaceManager;
    private final ConditionsCheckerService conditionsCheckerService;

    /**
     * Instantiates a new Deleted pages servlet.
     * @param templateRenderer the templateRenderer
     * @param httpContext the httpContext
     * @param userManager the userManager
     * @param pdeService the pdeService
     * @param spaceManager the spaceManager
     * @param conditionsCheckerService the conditionsCheckerService
     */
    public DeletedPagesServlet(TemplateRenderer templateRenderer, HttpContext httpContext, UserManager userManager, PDEService pdeService, SpaceManager spaceManager, ConditionsCheckerService conditionsCheckerService) {
        this.templateRenderer = templateRenderer;
        this.httpContext = httpContext;
        this.userManager = userManager;
        this.pdeService = pdeService;
        this.spaceManager = spaceManager;
        this.conditionsCheckerService = conditionsCheckerService;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {


        // The license is checked in both branches. The space-admin test runs first, on the space
        // looked up by key, and the system admin test runs only when that branch fails. If neither
        // passes, no body is written.
        if ((conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSpaceAdmin(spaceManager.getSpace(httpContext.getRequest().getParameter("key")))) || (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get()))) {

            PrintWriter writer = resp.getWriter();

            Map<String, Object> context = new HashMap<>();
            context.put("pdeService", pdeService);
            context.put("userManager", userManager);
            // The raw key parameter is passed on unchanged, so the template receives the same
            // value used for the permission lookup.
            context.put("key", httpContext.getRequest().getParameter("key"));
            context.put("contextPath", req.getContextPath());
            context.put("token", conditionsCheckerService.getToken(req));
            templateRenderer.render("templates/bht-deleted-pages-stats.vm", context, writer);
        }
    }
}
