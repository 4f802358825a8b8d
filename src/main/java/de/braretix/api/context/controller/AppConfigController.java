/*
 * Serves the list of apps available to the calling user over HTTP by passing the optional client
 * filter and the resolved authorization context to the app config service. The controller only
 * delegates, and the service alone decides which configurations the user sees.
 */
package de.braretix.api.context.controller;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.appswitcher.business.AvailableAppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/context/api/v1/appConfig")
@Tag(name = "App Configurations")
public class AppConfigController {

  /**
   * Injected through the constructor and never reassigned, so one service instance handles every
   * request this controller receives.
   */
  private final AvailableAppConfigService _appConfigService;

  @Autowired
  public AppConfigController(final AvailableAppConfigService appConfigService) {
    _appConfigService = appConfigService;
  }

  @RequestMapping(method = RequestMethod.GET, path = "/availableApps")
  @Operation(description = "Get all available apps for the current user "
      + "and the given tenantId on available client: "
      + "[DESKTOP, MOBILE]. If no tenantId is defined, the default "
      + "tenantId of the current user will be used.")
  public ImmutableList<UserAppConfig> getAvailableApps(
      @RequestParam(value = "client", required = false)
      final ExternalAppConfigClient client,
      @AuthorizedContext
      final AuthorizationContext authContext
  ) {
    // The client parameter is optional, so it reaches the service as null when the query string
    // omits it; the service then decides what an unfiltered request returns.
    return _appConfigService.getAvailableAppConfigs( authContext, client );
  }

}
