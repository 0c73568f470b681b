/*
 * Implements the access checks by asking Confluence's permission managers and the plugin license
 * manager, and keeps the anti-forgery token in the HTTP session. getToken creates the token on
 * first call. isTokenOK calls getToken and compares the result with the request's atl_token
 * parameter, so a request from a session that had no token yet gets a fresh one that its parameter
 * cannot match.
 */
package com.bh.ac.dp.services;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConditionsCheckerServiceImpl implements ConditionsCheckerService {

    private final PluginLicenseManager pluginLicenseManager;
    private final SpacePermissionManager spacePermissionManager;
    private final PermissionManager permissionManager;

    @Autowired
    public ConditionsCheckerServiceImpl(PluginLicenseManager pluginLicenseManager,
                                        SpacePermissionManager spacePermissionManager,
                                        PermissionManager permissionManager) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.spacePermissionManager = spacePermissionManager;
        this.permissionManager = permissionManager;
    }

    /**
     * Valid only when a license exists and has no error defined.
     */
    @Override
    public boolean isLicenseOK() {
        if (!pluginLicenseManager.getLicense().isDefined()) {
            return false;
        }
        if (pluginLicenseManager.getLicense().get().getError().isDefined()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSpaceAdmin(Space space) {
        // Checks the user bound to the current request thread, not a passed-in user, for the
        // SETSPACEPERMISSIONS permission on the given space.
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return spacePermissionManager.hasPermission("SETSPACEPERMISSIONS", space, user);
    }

    @Override
    public boolean isSystemConfAdmin(ConfluenceUser confluenceUser) {
        // Either system or Confluence administrator rights suffice.
        boolean isSystemAdmin = permissionManager.isSystemAdministrator(confluenceUser);
        boolean isConfAdmin = permissionManager.isConfluenceAdministrator(confluenceUser);
        return isConfAdmin || isSystemAdmin;
    }

    /**
     * The anti-forgery token of the user's session, made on first use; the links that change records carry it as atl_token.
     */
    @Override
    public String getToken(HttpServletRequest request) {
        // getSession with no argument creates a session when the request has none, so a token is
        // produced even for a request that arrived without a session.
        HttpSession session = request.getSession();
        if (session.getAttribute("atl_token") == null) {
            session.setAttribute("atl_token", UUID.randomUUID().toString());
        }
        return (String) session.getAttribute("atl_token");
    }

    @Override
    public boolean isTokenOK(HttpServletRequest request) {
        // A missing parameter yields null, which equals rejects, so the check fails.
        return getToken(request).equals(request.getParameter("atl_token"));
    }
}
