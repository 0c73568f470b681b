package com.bh.ac.dp.servlets;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.bh.ac.dp.services.ConditionsCheckerService;
import com.bh.ac.dp.services.PDEService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is responsible for deleting all the tracked DELETE events in the database.
 */
public class EmptyDBServlet extends HttpServlet {

    private final ConditionsCheckerService conditionsCheckerService;
    private final PDEService pdeService;


    /**
     * Instantiates a new Empty db servlet.
     * @param conditionsCheckerService the conditionsCheckerService
     * @param pdeService the pdeService
     */
    public EmptyDBServlet(ConditionsCheckerService conditionsCheckerService, PDEService pdeService) {
        this.conditionsCheckerService = conditionsCheckerService;
        this.pdeService = pdeService;
    }


    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        // This removes every tracked event in all spaces, so the token is required as well as the
        // license and admin check. If any check fails, nothing is deleted and no redirect is sent.
        if (conditionsCheckerService.isLicenseOK() && conditionsCheckerService.isSystemConfAdmin(AuthenticatedUserThreadLocal.get()) && conditionsCheckerService.isTokenOK(req)) {

            pdeService.deleteAll();
            // After deleting, the response redirects to the admin page instead of rendering it.
            resp.sendRedirect(req.getContextPath() + "/plugins/servlet/deleted-stats-admin");
        }
    }
}
