/*
 * Exposes the stored default theme in three shapes and lets it be edited. Each read goes to
 * ThemeService anew: /info/default returns only the id, and /global converts the theme to the API
 * model through ThemeConverterFactory. /ada returns the domain objects of the current and the
 * factory default theme side by side. The PUT endpoint rebuilds the default theme with changed
 * attribute values and saves it through the service inside one transaction.
 */
package de.braretix.connect.api.theme.controller;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.theme.converter.ThemeConverterFactory;
import de.braretix.connect.api.theme.model.ThemeInfo;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(
    "/api/v1/theme")
@Hidden
public class ThemeController
{

  private final ThemeService _themeService;
  private final ThemeConverterFactory _themeConverterFactory;

  @Autowired
  public ThemeController(final ThemeService themeService, final ThemeConverterFactory themeConverterFactory)
  {
    _themeService = themeService;
    _themeConverterFactory = themeConverterFactory;
  }

  // returns the default theme info regardless of the requesting user
  @RequestMapping(
      value = "/info/default",
      method = RequestMethod.GET)
  public @ResponseBody ThemeInfo getDefaultUserTheme(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext)
  {
    return getDefaultThemeInfo();
  }

  /**
   * Carries only the id of the default theme; no attribute values reach the caller.
   */
  private ThemeInfo getDefaultThemeInfo()
  {
    Theme defaultTheme = _themeService.getDefaultTheme();
    return new ThemeInfo(defaultTheme.getId());
  }

  @RequestMapping(
      value = "/global",
      method = RequestMethod.GET)
  public @ResponseBody de.braretix.connect.api.theme.model.Theme getGlobalTheme()
  {
    return _themeConverterFactory.converter().apply(_themeService.getDefaultTheme());
  }

  @RequestMapping(
      value = "/ada",
      method = RequestMethod.GET)
  public @ResponseBody AdaTheme getAdaTheme()
  {
    return new AdaTheme(_themeService.getDefaultTheme(), _themeService.getFactoryDefaultTheme());
  }

  @RequestMapping(
      value = "/updateGlobal",
      method = RequestMethod.PUT)
  @Transactional
  public @ResponseBody AdaTheme updateGlobalTheme(@RequestBody
  final Map<ThemeAttributeType, String> typeToValue, @AuthorizedContext
  final AuthorizationCheckContext authContext)
  {
    Theme oldTheme = _themeService.getDefaultTheme();

    // Only attributes already on the stored theme are carried over, so body keys with no matching
    // attribute are ignored and no attribute is added or removed. Example: stored types A=x and
    // B=y with body {B: z} give A=x and B=z, each under its original theme id.
    ImmutableSet<ThemeAttribute> newAttributes = oldTheme.getThemeAttributes().stream().map(attribute -> {
      ThemeId themeId = attribute.getThemeId();
      ThemeAttributeType attributeType = attribute.getAttributeType();
      // getOrDefault falls back only when the key is absent, so a key sent with a JSON null yields
      // a null value.
      String value = typeToValue.getOrDefault(attributeType, attribute.getValue());
      return new ThemeAttribute(themeId, value, attributeType);
    }).collect(ImmutableSet.toImmutableSet());

    Theme newTheme = Theme.copyWithNewAttributes(oldTheme, newAttributes);

    // Pairs the saved theme returned by the service with a fresh read of the factory default,
    // giving the same shape as /ada.
    Theme updatedTheme = _themeService.updateDefaultTheme(newTheme, authContext);
    return new AdaTheme(updatedTheme, _themeService.getFactoryDefaultTheme());
  }

  public static record AdaTheme(Theme global, Theme factoryDefault)
  {
  }

}
