/*
 * Serves read and update endpoints for the global theme under /api/v1/theme, backed by
 * ThemeService's default theme. Reads return the default theme's id as a ThemeInfo, the default
 * theme converted to the API model, or an AdaTheme pairing it with the factory default. The update
 * merges request values into the current default theme's attributes and stores the copy through
 * the service in one transaction. The caller's AuthorizedContext is passed along for that check.
 */
package de.braretix.api.connect.theme.controller;

import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.theme.converter.ThemeConverterFactory;
import de.braretix.api.connect.theme.model.ThemeInfo;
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
@RequestMapping("/api/v1/theme")
@Hidden
public class ThemeController
{
  /**
   * Provides both the current default and the factory default theme, and stores updates.
   */
  private final ThemeService _themeService;
  private final ThemeConverterFactory _themeConverterFactory;

  @Autowired
  public ThemeController(final ThemeService themeService, final ThemeConverterFactory themeConverterFactory)
  {
    _themeService = themeService;
    _themeConverterFactory = themeConverterFactory;
  }

  /**
   * Gets the default user theme.
   *
   * @return The default ThemeInfo.
   */
  @RequestMapping(value = "/info/default", method = RequestMethod.GET)
  @ResponseBody
  public ThemeInfo getDefaultUserTheme(
      @AuthorizedContext final AuthorizationCheckContextWithUserId authContext)
  {
    // obecnie to zwraca tylko default theme bez dodatkowych custom parametrów
    return getDefaultThemeInfo();
  }

  private ThemeInfo getDefaultThemeInfo()
  {
    Theme defaultTheme = _themeService.getDefaultTheme();
    // Only the id is carried over; none of the theme's attributes are returned.
    return new ThemeInfo(defaultTheme.getId());
  }

  /**
   * Gets the global theme of our system, i.e. the default theme.
   *
   * @return global theme
   */
  @RequestMapping(value = "/global", method = RequestMethod.GET)
  @ResponseBody
  public de.braretix.api.connect.theme.model.Theme getGlobalTheme()
  {
    // A converter is obtained from the factory on each request and applied to the default theme.
    return _themeConverterFactory.converter().apply(_themeService.getDefaultTheme());
  }


  /**
   * Gets Ada Themes - the current global theme together with the factory default theme.
   *
   * @return AdaTheme composition.
   */
  @RequestMapping(value = "/ada", method = RequestMethod.GET)
  @ResponseBody
  public AdaTheme getAdaTheme()
  {
    // Both themes are returned as domain objects, not converted to the API model.
    return new AdaTheme(
        _themeService.getDefaultTheme(),
        _themeService.getFactoryDefaultTheme()
    );
  }

  /**
   * Updates the global theme attributes with new values.
   * Attributes without a new value keep their current value.
   *
   * @return updated global theme together with the factory default theme
   */
  @RequestMapping(value = "/updateGlobal", method = RequestMethod.PUT)
  @ResponseBody
  @Transactional
  public AdaTheme updateGlobalTheme(
      @RequestBody final Map<ThemeAttributeType, String> typeToValue,
      @AuthorizedContext
      final AuthorizationCheckContext authContext)
  {
    Theme oldTheme = _themeService.getDefaultTheme();

    // Only attributes the current theme already has are rebuilt. For example, with A=red and
    // B=blue and a body of {A: green, C: x}, the result is A=green and B=blue, and C is dropped.
    ImmutableSet<ThemeAttribute> newAttributes = oldTheme.getThemeAttributes()
        .stream()
        .map(attribute ->
        {
          ThemeId themeId = attribute.getThemeId();
          ThemeAttributeType attributeType = attribute.getAttributeType();
          // getOrDefault falls back only when the key is absent. A key sent with a null value
          // yields null, not the old value.
          String value = typeToValue.getOrDefault(attributeType, attribute.getValue());
          // Each rebuilt attribute keeps the old theme's id.
          return new ThemeAttribute(themeId, value, attributeType);
        })
        .collect(ImmutableSet.toImmutableSet());

    Theme newTheme = Theme.copyWithNewAttributes(
        oldTheme,
        newAttributes
    );

    // The theme returned by the service is used for the response, not the locally built copy.
    Theme updatedTheme = _themeService.updateDefaultTheme(
        newTheme,
        authContext
    );

    // The factory default is read after the update, within the same transaction.
    return new AdaTheme(
        updatedTheme,
        _themeService.getFactoryDefaultTheme()
    );
  }

  /**
   * Response body of both /ada and /updateGlobal.
   */
  public record AdaTheme(
      Theme global,
      Theme factoryDefault
  )
  {
  }

}
