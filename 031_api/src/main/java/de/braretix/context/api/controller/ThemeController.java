/*
 * Returns the theme for the caller's tenant through one GET handler, which passes only the
 * authorization context to ContextThemeService. The result goes through
 * InvalidIdServiceException.check before it is returned, backing the handler's non-null return.
 */
package de.braretix.context.api.controller;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;

import de.braretix.context.api.business.ContextThemeService;
import de.braretix.context.api.model.ContextTheme;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The explicit bean name replaces the default name derived from the class, so it cannot clash with
 * another bean that would get that default.
 */
@RestController("JustContextThemeController")
@ParametersAreNonnullByDefault
@RequestMapping(path = "/context/api/v1/theme")
@Tag(name = "Theme")
public class ThemeController {
  private final ContextThemeService _themeService;

  @Autowired
  public ThemeController(final ContextThemeService themeService) {
    _themeService = themeService;
  }

  @RequestMapping(value = "/tenant-theme", method = RequestMethod.GET)
  @Operation(
      description = "Get theme with the given tenant id."
  )
  public @Nonnull ContextTheme getTenantTheme(final @AuthorizedContext AuthorizationContext authContext) {
    // No tenant id is read from the request; the theme lookup gets everything it needs from the
    // authorization context.
    return InvalidIdServiceException.check(_themeService.getTheme(authContext));
  }
}
