/*
 * Serves the signed-in user's home-screen layout over REST, letting it be read, replaced and
 * reset. Each handler first calls checkAuthenticated, which throws NotLoggedInException when the
 * context carries no user id, and only then delegates to HomeScreenService with the authorization
 * context. The layout is a list of lists of app ids. The PUT handler stores it and then reads it
 * back through the service, so the response is whatever the service now returns, not an echo of
 * the request body.
 */
package de.braretix.context.api.controller;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableList;

import de.braretix.context.api.business.HomeScreenService;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/context/api/v1/homeScreen")
@Tag(name = "Home Screen")
public class HomeScreenController {

  private final HomeScreenService _homeScreenService;

  @Autowired
  public HomeScreenController(final HomeScreenService homeScreenService) {
    _homeScreenService = homeScreenService;
  }

  @RequestMapping(method = RequestMethod.GET, path = "/homeScreenApps")
  @Operation(description = "Get the apps the current user has placed on their home screen")
  public @Nonnull ImmutableList<ImmutableList<AppId>> getHomeScreenApps(
      @AuthorizedContext final AuthorizationContext authContext,
      @RequestParam(value = "client", required = false) final AdaExternalAppConfigClient client) {
    // Anonymous callers are rejected before the service is reached; the optional client parameter
    // goes to the service as is and may be null.
    checkAuthenticated(authContext);
    return _homeScreenService.getHomeScreenApps(authContext, client);
  }

  @RequestMapping(method = RequestMethod.PUT, path = "/homeScreenApps")
  @Operation(description = "Updates the apps the current user placed on their home screen")
  public @Nonnull ImmutableList<ImmutableList<AppId>> setHomeScreenApps(
      @RequestBody final ImmutableList<ImmutableList<AppId>> homeScreenApps,
      @AuthorizedContext final AuthorizationContext authContext,
      @RequestParam(value = "client", required = false) final AdaExternalAppConfigClient client) {
    checkAuthenticated(authContext);

    // The client parameter is not part of the save; it only affects the read-back below.
    _homeScreenService.setHomeScreenApps(authContext, homeScreenApps);

    // Reading back after the write returns the layout as the service now sees it for this client,
    // rather than the submitted lists.
    return _homeScreenService.getHomeScreenApps(authContext, client);
  }

  @RequestMapping(method = RequestMethod.DELETE, path = "/homeScreenApps")
  @Operation(description = "Resets persons homescreen back to default")
  public void resetHomeScreenAppPositions(@AuthorizedContext final AuthorizationContext authContext) {
    checkAuthenticated(authContext);
    // The method returns nothing, so a successful reset yields a response with no body.
    _homeScreenService.deleteHomeScreenApps(authContext);
  }

  /**
   * Only the presence of a user id is tested here; this controller checks no action permission.
   */
  private void checkAuthenticated(final AuthorizationContext authContext) {
    final PersonId personId = authContext.getUserId();
    if (personId == null) {
      throw new NotLoggedInException("User must be authenticated to access this API.");
    }
  }
}
