package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableSet;

import de.braretix.permission.client.model.Role;

/**
 * A context for the currently logged in person.
 */
public interface AuthorizationContext extends SearchAuthorizationCheckContext, PersonIndependentAuthorizationContextProvider {

    /**
     * Passes when the person may manage the tenant it is logged in to (the permission service's
     * manage role of that tenant); otherwise throws NotAllowed naming that role.
     *
     * @throws NotLoggedInException when the person is not logged in to a tenant
     */
    default void checkTenantManager() throws PermissionDeniedException, NotLoggedInException {
        final Role tenantManageRole = Role.manage(getTenantId().asString());
        if (!may(tenantManageRole)) {
            throw new NotAllowed(ImmutableSet.of(tenantManageRole));
        }
    }
}
