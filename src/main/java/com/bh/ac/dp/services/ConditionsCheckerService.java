/*
 * Contract for access checks: license validity, space and instance administration rights, and a
 * per-session anti-forgery token that request parameters are checked against.
 */
package com.bh.ac.dp.services;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import javax.servlet.http.HttpServletRequest;

public interface ConditionsCheckerService {

    boolean isLicenseOK();

    boolean isSpaceAdmin(Space space);

    boolean isSystemConfAdmin(ConfluenceUser confluenceUser);

    String getToken(HttpServletRequest request);

    boolean isTokenOK(HttpServletRequest request);
}
