/*
 * Serves theme data under the configured API root, with both endpoints reading ThemeService's
 * default theme. The default-info endpoint returns only that theme's id. The global endpoint turns
 * the whole theme, attributes included, into the API model through the shared converter from
 * ThemeConverterFactory.
 */
package de.braretix.connect.api.theme.controller;

import de.braretix.connect.api.theme.converter.ThemeConverterFactory;
import de.braretix.connect.api.theme.model.ThemeInfo;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${api.root}/v1/theme")
@Api(tags = "Theme")
@ParametersAreNonnullByDefault
public class ThemeController {

	private final ThemeService _themeService;
	private final ThemeConverterFactory _themeConverterFactory;

	@Autowired
	public ThemeController(
			final ThemeService themeService,
			final ThemeConverterFactory themeConverterFactory) {
		_themeService = themeService;
		_themeConverterFactory = themeConverterFactory;
	}

	@RequestMapping(value = "/info/default", method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	@ApiOperation(value = "only left for compatibility", authorizations = @Authorization("oauth2"))
	public ThemeInfo getDefaultUserTheme(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
		return getDefaultThemeInfo();
	}

	@Nonnull
	private ThemeInfo getDefaultThemeInfo() {
		// Builds ThemeInfo from the default theme's id alone, leaving the second constructor
		// argument null.
		final Theme defaultTheme = _themeService.getDefaultTheme();
		return new ThemeInfo(defaultTheme.getId(), null);
	}

	/**
	 * Unlike the default-info endpoint, this one declares no oauth2 authorization in its API docs
	 * and takes no authorization context.
	 */
	@RequestMapping(value = "/global", method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	@ApiOperation(value = "get global fallback theme info")
	public de.braretix.connect.api.theme.model.Theme getGlobalTheme() {
		final Theme theme = _themeService.getDefaultTheme();
		// converter() hands back one shared static function, so no converter object is built per
		// request.
		return _themeConverterFactory.converter().apply(theme);
	}

}
