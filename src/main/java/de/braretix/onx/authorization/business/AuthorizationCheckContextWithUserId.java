package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;

/**
 * An {@link AuthorizationCheckContext} that is linked to a certain user id (and its tenant) and
 * has an associated locale.
 */
public interface AuthorizationCheckContextWithUserId extends AuthorizationCheckContextWithLocale, AuthorizationContextWithUserId {

    /**
     * The tenant the user is logged in to.
     */
    @Override
    @Nonnull
    TenantId getTenantId() throws NotLoggedInException;
}
