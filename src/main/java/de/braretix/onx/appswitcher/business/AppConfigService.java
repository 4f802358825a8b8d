package de.braretix.onx.appswitcher.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AppConfigService {

    @Nonnull ImmutableList<AppId> getAvailableAppIds(AuthorizationContext authorizationContext);

    /**
     * Same lookup as the AuthorizationContext overload, keyed by a person instead.
     */
    @Nonnull ImmutableList<AppId> getAvailableAppIds(PersonId personId);

    /** returns the available app configs and settings of a user */
    @Nonnull ImmutableList<UserAppConfig> getAvailableAppConfigs(
            AuthorizationContext authorizationContext);

    /**
     * SetupNewCustomerAppConfigsVersionUpdateProcessor hands over its complete app list in one
     * call.
     */
    void setAllAppConfigs(final ImmutableList<AppConfig> appConfigs);

    /** sets the default visibility of a role for a tenant. */
    void setInitialAppVisibilityConfigsForRoleAndTenant(final Role role,
                                                        @Nullable final TenantId tenantId,
                                                        final ImmutableMap<AppId, InitialVisibility>
                                                                visibilityMap)
                                                        throws IllegalArgumentException;

    /**
     * Read counterpart of setAllAppConfigs.
     */
    @Nonnull ImmutableList<AppConfig> getAllAppConfigs();

    /** Returns the initial app visibility configurations of all roles for a tenant. */
    @Nonnull ImmutableTable<Role, AppId, InitialVisibility> getInitialAppVisibilityConfigsByTenant(
            @Nullable final TenantId tenantId );

    /** Replaces the initial app visibility configurations of all roles for a tenant. */
    void setInitialAppVisibilityConfigsByTenant(
            @Nullable final TenantId tenantId,
            final ImmutableTable<Role, AppId, InitialVisibility> configs );
}
