/*
 * Contract for a context tied to one user: it returns that user's id and the tenant, either
 * directly or wrapped in an Optional.
 */
package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Optional;

import javax.annotation.Nonnull;

/**
  * Contract for an AuthorizationContext that is based on a user.
  */
public interface AuthorizationContextWithUserId{

    @Nonnull
    PersonId getUserId();

    @Nonnull
    TenantId getTenantId() throws NotLoggedInException;

    /**
     * Uses java.util.Optional, not the Guava Optional used by AuthorizationCheckContext.
     */
    @Nonnull
    Optional<TenantId> getOptionalTenantId();

}
