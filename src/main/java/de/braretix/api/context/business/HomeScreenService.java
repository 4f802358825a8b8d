/*
 * Contract for reading, storing and deleting a user's home screen layout, held as a list of lists
 * of app ids and scoped by an authorization context.
 */
package de.braretix.api.context.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.authorization.business.AuthorizationContext;

public interface HomeScreenService {

  /**
   * Only reading takes the external app config client; storing and deleting need just the context.
   */
  ImmutableList<ImmutableList<AppId>> getHomeScreenApps(
      AuthorizationContext authorizationContext, ExternalAppConfigClient externalAppConfigClient);

  void setHomeScreenApps(
      AuthorizationContext authorizationContext,
      ImmutableList<ImmutableList<AppId>> homeScreenApps);

  void deleteHomeScreenApps(AuthorizationContext authorizationContext);
}
