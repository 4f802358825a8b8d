/*
 * Declares theme lookup for an authorization context and conversion of a design theme plus the
 * user's available app configs into a ContextTheme; both methods promise non-null results.
 */
package de.braretix.context.api.business;

import de.braretix.api.context.model.ContextTheme;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.design.shared.model.Theme;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ContextThemeService {
    @Nonnull
    ContextTheme getTheme(AuthorizationContext ctx);

    @Nonnull
    ContextTheme convertDesignTheme(Theme theme, Iterable<UserAppConfig> availableAppConfigs);
}
