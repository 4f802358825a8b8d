/*
 * Exposes read, replace and reset of the calling user's home screen app layout, returning it as a
 * list of lists of app ids. Every endpoint first rejects callers without a user id, then delegates
 * to the home screen service. The PUT endpoint writes the layout and then reads it back, so the
 * response shows what the service stored.
 */
package de.braretix.api.context.controller;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableList;

import de.braretix.api.context.business.HomeScreenService;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/context/api/v1/homeScreen")
@Tag(name = "Home Screen")
public class HomeScreenController {

  /**
   * Shared by all three endpoints; the service owns storage of the layout and also the default
   * that a reset falls back to.
   */
  private final HomeScreenService _homeScreenService;

  @Autowired
  public HomeScreenController(final HomeScreenService homeScreenService) {
    _homeScreenService = homeScreenService;
  }

  @RequestMapping(method = RequestMethod.GET, path = "/homeScreenApps")
  @Operation(description = "Get the apps the current user has placed on their home screen")
  public ImmutableList<ImmutableList<AppId>> getHomeScreenApps(
          @AuthorizedContext
          final AuthorizationContext authContext, 
          @RequestParam(value = "client", required = false)
          final ExternalAppConfigClient client 
  ) {
    // Runs before the service call, so the service never receives a context without a user id.
    checkAuthenticated( authContext );

    return _homeScreenService.getHomeScreenApps( authContext, client );
  }

  @RequestMapping(method = RequestMethod.PUT, path = "/homeScreenApps")
  @Operation(description = "Updates the apps the current user placed on their home screen")
  public ImmutableList<ImmutableList<AppId>> setHomeScreenApps(
          @RequestBody
          final ImmutableList<ImmutableList<AppId>> homeScreenApps,
          @AuthorizedContext
          final AuthorizationContext authContext,
          @RequestParam(value = "client", required = false)
          ExternalAppConfigClient client
    ) {
    checkAuthenticated( authContext );

    // The store call takes no client, so the layout is saved regardless of which client sent it;
    // only the read-back below is filtered by client.
    _homeScreenService.setHomeScreenApps( authContext, homeScreenApps );

    // Returns the stored layout rather than echoing the request body, so any change the service
    // makes while saving shows up in the response.
    return _homeScreenService.getHomeScreenApps( authContext, client );
  }

  @RequestMapping(method = RequestMethod.DELETE, path = "/homeScreenApps")
  @Operation(description = "Resets persons homescreen back to default")
  public void resetHomeScreenAppPositions(
          @AuthorizedContext
          final AuthorizationContext authContext
  ) {
    checkAuthenticated( authContext );

    // No body is returned, so a client that wants the default layout must issue a separate GET
    // after this call.
    _homeScreenService.deleteHomeScreenApps( authContext );
  }

  /**
   * Treats a missing user id as not logged in and throws, which aborts the request before any data
   * is read or changed.
   */
  private void checkAuthenticated( AuthorizationContext authContext ) {
    PersonId personId = authContext.getUserId();
    if( personId == null ) {
      throw new NotLoggedInException( "User must be authenticated to access this API." );
    }
  }
}
