/*
 * Web-fragment condition that shows its item to the logged-in user only when that user administers
 * the whole instance or the space being rendered.
 */
package com.bh.ac.dp.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

public class MySpaceAdminCondition extends BaseConfluenceCondition
{
    private final SpacePermissionManager spacePermissionManager;
    private final PermissionManager permissionManager;

    public MySpaceAdminCondition(SpacePermissionManager spacePermissionManager,
                                 PermissionManager permissionManager)
    {
        this.spacePermissionManager = spacePermissionManager;
        this.permissionManager = permissionManager;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext)
    {

        // The space comes from the rendering context and the user from the request thread, so the
        // result depends on who is viewing, not on any stored state.
        Space space = webInterfaceContext.getSpace();
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        boolean isSystemAdmin = permissionManager.isSystemAdministrator(user);
        boolean isConfAdmin = permissionManager.isConfluenceAdministrator(user);
        // Holding the SETSPACEPERMISSIONS permission on the space is what counts as space
        // administration here.
        boolean isSpaceAdmin = spacePermissionManager.hasPermission("SETSPACEPERMISSIONS", space, user);
        return isSystemAdmin || isConfAdmin || isSpaceAdmin;
    }
}
