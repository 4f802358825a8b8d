/*
 * Declares how a caller's home screen app layout, a nested list of app ids, is read, replaced and
 * deleted, with every operation scoped by an authorization context.
 */
package de.braretix.context.api.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface HomeScreenService
{
  /**
   * The getter also takes an external app config client and promises a non-null nested list.
   */
  @Nonnull
  ImmutableList<ImmutableList<AppId>> getHomeScreenApps(
      AuthorizationContext pCreateAuthorizationContext,
      AdaExternalAppConfigClient pAdaRest);

  void setHomeScreenApps(
      AuthorizationContext pCreateAuthorizationContext,
      ImmutableList<ImmutableList<AppId>> pAppIdsList);

  void deleteHomeScreenApps(AuthorizationContext pCreateAuthorizationContext);
}
