package de.braretix.connect.api.theme.controller;

import de.braretix.connect.api.theme.converter.ThemeConverterFactory;
import de.braretix.connect.api.theme.model.ThemeInfo;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;

import io.swagger.v3.oas.annotations.Hidden;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * API Controller to query the theme information of the logged in user/tenant.
 * Is only there to provide information about the current theme to clients.
 */
@Controller
@RequestMapping("/api/v1/theme")
@Hidden
@ParametersAreNonnullByDefault
public class ThemeController {

    private final ThemeService _themeService;
    private final ThemeConverterFactory _themeConverterFactory;

    @Autowired
    public ThemeController(final ThemeService themeService, final ThemeConverterFactory themeConverterFactory) {
        _themeService = themeService;
        _themeConverterFactory = themeConverterFactory;
    }

    /**
     * Get the id of the default theme.
     *
     * @param authContext the authorization context of the logged in user
     * @return the info of the default theme
     */
    @RequestMapping(value = "/info/default", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    public ThemeInfo getDefaultUserTheme(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        return getDefaultThemeInfo();
    }

    @Nonnull
    private ThemeInfo getDefaultThemeInfo() {
        final Theme defaultTheme = _themeService.getDefaultTheme();
        // Only the id is exposed; clients needing the full theme data call /global.
        return new ThemeInfo(defaultTheme.getId());
    }

    /**
     * Get the globally active theme.
     * @return the globally active theme
     */
    @RequestMapping(value = "/global", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    public de.braretix.connect.api.theme.model.Theme getGlobalTheme() {
        // The globally active theme is the service's default theme, the same one whose id
        // /info/default reports.
        final Theme theme = _themeService.getDefaultTheme();
        // The API model shares the simple name Theme with the imported domain class, so it is
        // fully qualified here. The cast throws ClassCastException if the converter returns any
        // other type.
        return (de.braretix.connect.api.theme.model.Theme) _themeConverterFactory.converter().apply(theme);
    }

}
