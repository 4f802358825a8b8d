package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.impl.AuthorizationCheckContextWithRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service for generating an {@link AuthorizationContext}
 */
@ParametersAreNonnullByDefault
public interface AuthorizationContextProvider {

    /**
     * Same as {@link #getAuthorizationContext}, but only takes the user id.
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationContext getAuthorizationContextForUser(PersonId userId);

    /**
     * Generates an {@link AuthorizationContext} for the given person.
     *
     * @param userId        The id of the person who should be used for the authorization check.
     * @param tenantId      The id of the tenant the user works for. May be null.
     * @param activeRoleIds The ids of the roles which should be
     *                      used for the authorization check. May be null.
     * @return The {@link AuthorizationContext} for the person with the given
     * id.
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationContext getAuthorizationContext(PersonId userId, @Nullable TenantId tenantId, @Nullable String activeRoleIds);

    /**
     * Return the authorization context of the unauthenticated user.
     *
     * @return The authorization context
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationCheckContext getAuthorizationContextForNotLoggedInUser();

    /**
     * Return the person independent authorization context.
     *
     * @return The authorization context
     */
    @CheckReturnValue
    @Nonnull
    PersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext();

    /**
     * Return an authorization checkcontext for the roles
     *
     * @param roles The roles the checks should run against.
     * @return The authorization context
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationCheckContextWithRole getAuthorizationCheckContextForRoles(ImmutableSet<? extends Role> roles);

    /**
     * Like {@link #getAuthorizationCheckContextForRoles(ImmutableSet)}, for a caller acting in the
     * given tenant (for example an OAuth client of that tenant); null for none.
     *
     * @param tenantId The tenant the context's getTenantId() returns.
     * @param roles The roles the checks should run against.
     * @return The authorization context
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationCheckContextWithRole getAuthorizationCheckContextForRoles(@Nullable TenantId tenantId,
            ImmutableSet<? extends Role> roles);
}
