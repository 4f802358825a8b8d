/*
 * Serves two GET endpoints that both read the default theme from ThemeService on every request.
 * One wraps only that theme's id in a ThemeInfo, and the other maps the whole theme into the API
 * model through the factory's converter.
 */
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
 * REST controller for access to the {@link Theme} resource.
 */
@Controller
@RequestMapping("${api.root}/v1/theme")
@Hidden
@ParametersAreNonnullByDefault
public class ThemeController
{
    /**
     * Both collaborators are set once by constructor injection and never reassigned, so the
     * controller keeps no per-request state.
     */
    private final ThemeService _themeService;
    private final ThemeConverterFactory _themeConverterFactory;

    @Autowired
    public ThemeController(final ThemeService themeService,
                           final ThemeConverterFactory themeConverterFactory)
    {
        _themeService = themeService;
        _themeConverterFactory = themeConverterFactory;
    }

    @RequestMapping(value = "/info/default", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    public ThemeInfo getDefaultUserTheme(final @AuthorizedContext AuthorizationCheckContextWithUserId authContext)
    {
        // the auth context is not used; every user gets the global default theme
        return getDefaultThemeInfo();
    }

    @Nonnull
    private ThemeInfo getDefaultThemeInfo()
    {
        // Nothing is cached here, so each request asks the service again.
        final Theme theme = _themeService.getDefaultTheme();
        // The second ThemeInfo argument is always null, so callers receive only the theme id.
        return new ThemeInfo(theme.getId(), null);
    }

    @RequestMapping(value = "/global", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    public de.braretix.connect.api.theme.model.Theme getGlobalTheme()
    {
        final Theme theme = _themeService.getDefaultTheme();
        // converter() is called on every request, and its result is applied to the shared design
        // Theme to produce the API model type.
        return _themeConverterFactory.converter().apply(theme);
    }
}
