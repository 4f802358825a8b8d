/*
 * Serves the current tenant's theme over HTTP GET at /context/api/v1/theme/tenant-theme by handing
 * the request's authorization context to the theme service and returning whatever it yields,
 * possibly null, as the response body. The explicit bean name sets how this controller is
 * registered in the Spring context.
 */
package de.braretix.api.context.controller;

import de.braretix.api.context.business.ContextThemeService;
import de.braretix.api.context.model.ContextTheme;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController("JustContextThemeController")
@RequestMapping(path = "/context/api/v1/theme")
@Tag(name = "Theme")
public class ThemeController {

  private final ContextThemeService _themeService;

  @Autowired
  public ThemeController(final ContextThemeService themeService) {
    _themeService = themeService;
  }

  @RequestMapping(value = "/tenant-theme", method = RequestMethod.GET)
  @Operation(description = "Get the current theme.")
  public @Nullable ContextTheme getTenantTheme(@AuthorizedContext final AuthorizationContext authContext) {
    // No checks happen here. Any exception from the service reaches the exception advice that
    // covers de.braretix.api.context, which turns it into a JustContextError response.
    return _themeService.getTheme(authContext);
  }
}
