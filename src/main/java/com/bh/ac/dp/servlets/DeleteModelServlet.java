package com.bh.ac.dp.servlets;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.bh.ac.dp.services.ConditionsCheckerService;
import com.bh.ac.dp.services.PDEService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is responsible for deleting the model.
 * It handles both admin requests and space requests.
 *
 */
public class DeleteModelServlet extends HttpServlet {

    private final PDEService pdeService;
    private final TemplateRenderer templateRenderer;
    private final ConditionsCheckerService conditionsCheckerService;
    private final HttpContext httpContext;
    private final UserManager userManager;

    /**
     * Instantiates a new Delete model servlet.
     * @param pdeService the pdeService
     * @param templateRenderer the templateRenderer
     * @param conditionsCheckerService the conditionsCheckerService
     * @param httpContext the httpContext
     * @param userManager the userManager
     */
    public DeleteModelServlet(PDEService pdeService, TemplateRenderer templateRenderer, ConditionsCheckerService conditionsCheckerService, HttpContext httpContext, UserManager userManager) {
        this.pdeService = pdeService;
        this.templateRenderer = templateRenderer;
        this.conditionsCheckerService = conditionsCheckerService;
        this.httpContext = httpContext;
        this.userManager = userManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        // All three checks must pass: license, system admin, and an accepted token. The token
        // matters because this GET deletes data. If any check fails, nothing is written and the
        // response stays empty.
        if (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get()) && conditionsCheckerService.isTokenOK(req)) {

            // The "key" parameter is read through httpContext, not req. Its presence picks the
            // flow: absent means the admin results page, present means the space-page redirect.
            String key = httpContext.getRequest().getParameter("key");

            if (key == null) { //if done from the admin page, it will directly render the result page

                Map<String, Object> context = new HashMap<>();
                context.put("spaceKey", req.getParameter("spaces"));
                context.put("pdeService", pdeService);
                context.put("contextPath", req.getContextPath());
                context.put("userManager", userManager);
                context.put("token", conditionsCheckerService.getToken(req));
                // Long.parseLong throws NumberFormatException on a missing or non-numeric pageId,
                // before anything is rendered. The delete runs before rendering, so the results
                // template sees the space without the model.
                pdeService.deleteModel(Long.parseLong(httpContext.getRequest().getParameter("pageId")));
                templateRenderer.render("templates/bht-deleted-admin-results.vm", context, resp.getWriter());
            } else { //if done from the space page, it will redirect to the deleted-pages-stats page

                pdeService.deleteModel(Long.parseLong(httpContext.getRequest().getParameter("pageId")));
                // The same key goes back on the query string so the stats page reopens for that
                // space.
                resp.sendRedirect(req.getContextPath() + "/plugins/servlet/deleted-pages-stats?key=" + httpContext.getRequest().getParameter("key"));
            }
        }
    }
}
