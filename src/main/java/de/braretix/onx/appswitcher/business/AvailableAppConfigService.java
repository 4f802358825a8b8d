/*
 * Lists the apps a user may see in the app switcher for the tenant in the authorization context.
 * The two-argument form can narrow external apps to one client. The core-only form returns just
 * the core entries of the same listing, so the same permission rules apply to it.
 */
package de.braretix.onx.appswitcher.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;

import org.jspecify.annotations.Nullable;

public interface AvailableAppConfigService {

  ImmutableList<UserAppConfig> getAvailableAppConfigs(
      AuthorizationCheckContextWithUserId authCtx);

  ImmutableList<UserCoreAppConfig> getAvailableCoreAppsConfigs(
      AuthorizationCheckContextWithUserId authCtx);

  ImmutableList<UserAppConfig> getAvailableAppConfigs(
      AuthorizationCheckContextWithUserId authCtx, @Nullable ExternalAppConfigClient client);
}
