package de.braretix.onx.impersonation;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service that allows admins to "become" (a.k.a. impersonate) a different user.
 */
@ParametersAreNonnullByDefault
public interface ImpersonationService {
    /**
     * Generates a JWT that can be used to access the onX as impersonated user.
     *
     * @throws com.ellebex.toro.common.shared.model.ServiceException if there is an error during JwT generation.
     */
    @Nonnull String becomeUser(AuthorizationCheckContext authCtx, PersonId personId);
}
