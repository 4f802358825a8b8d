/*
 * Converts domain themes into the API theme model. A field-less visitor maps each domain attribute
 * type to its API enum constant. An attribute function uses that visitor and replaces image values
 * with storage server urls. The theme function applies the attribute function to every attribute
 * and keeps the theme id. All three are static constants, so converter() hands the same shared
 * function to every caller.
 */
package de.braretix.connect.api.theme.converter;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.theme.model.ThemeAttributeType;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;
import de.braretix.onx.util.shared.NullPermeableFunction;

import org.springframework.stereotype.Component;

@Component
public class ThemeConverterFactory
{

  /**
   * The attribute type's accept call picks the visit method, and its return value becomes the type
   * of the converted attribute; with no fields, one static instance is shared by all conversions.
   */
  private static final ThemeAttributeVisitor<ThemeAttributeType> THEME_ATTRIBUTE_TYPE_VISITOR = new ThemeAttributeVisitor<ThemeAttributeType>() {

    @Override
    public ThemeAttributeType visitHorizontalNavigationBackgroundColor()
    {
      return ThemeAttributeType.HORIZONTAL_NAVIGATION_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitHorizontalNavigationLinkColor()
    {
      return ThemeAttributeType.HORIZONTAL_NAVIGATION_LINK_COLOR;
    }

    @Override
    public ThemeAttributeType visitHorizontalNavigationLineColor()
    {
      return ThemeAttributeType.HORIZONTAL_NAVIGATION_LINE_COLOR;
    }

    @Override
    public ThemeAttributeType visitHorizontalNavigationSearchBarColor()
    {
      return ThemeAttributeType.HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR;
    }

    // The domain visit name lacks the horizontal-navigation prefix, yet it maps to the horizontal
    // navigation notification count constant.
    @Override
    public ThemeAttributeType visitNotificationCountColor()
    {
      return ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR;
    }

    @Override
    public ThemeAttributeType visitBrandLogo()
    {
      return ThemeAttributeType.BRAND_LOGO;
    }

    @Override
    public ThemeAttributeType visitNgLoginPageLogo()
    {
      return ThemeAttributeType.NG_LOGIN_PAGE_LOGO;
    }

    @Override
    public ThemeAttributeType visitAppConnectBackgroundColor()
    {
      return ThemeAttributeType.APP_CONNECT_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitAppChatBackgroundColor()
    {
      return ThemeAttributeType.APP_CHAT_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitAppDriveBackgroundColor()
    {
      return ThemeAttributeType.APP_DRIVE_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitAppPeopleBackgroundColor()
    {
      return ThemeAttributeType.APP_PEOPLE_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitAppNewsBackgroundColor()
    {
      return ThemeAttributeType.APP_NEWS_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitAppWikiBackgroundColor()
    {
      return ThemeAttributeType.APP_WIKI_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitAppAdminBackgroundColor()
    {
      return ThemeAttributeType.APP_ADMIN_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitAppAiBackgroundColor()
    {
      return ThemeAttributeType.APP_AI_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitLoadingPageBackgroundColor()
    {
      return ThemeAttributeType.LOADING_PAGE_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitLoadingPageIconColor()
    {
      return ThemeAttributeType.LOADING_PAGE_ICON_COLOR;
    }

  };

  private static final Function<ThemeAttribute, de.braretix.connect.api.theme.model.ThemeAttribute> TO_THEME_ATTRIBUTE = new NullPermeableFunction<ThemeAttribute, de.braretix.connect.api.theme.model.ThemeAttribute>() {

    @Override
    protected de.braretix.connect.api.theme.model.ThemeAttribute applySafe(final ThemeAttribute attribute)
    {
      // The type is resolved from the attribute type alone, so the converted attribute keeps its
      // mapped type even when its value is replaced by a url.
      ThemeAttributeType attributeType = attribute.getAttributeType().accept(THEME_ATTRIBUTE_TYPE_VISITOR);

      // image attributes are exposed as storage server urls, all others keep their raw value
      String imgUrl = attribute.getAttributeType()
          .accept(new ImageAttributeToStorageServerUrlVisitor(attribute.getValue()));
      // A new image visitor is built for each attribute because it carries that attribute's value.
      // A url that StringUtil.isEmpty does not reject replaces the stored value; otherwise the
      // stored value is kept as it is.
      String value = !StringUtil.isEmpty(imgUrl) ? imgUrl : attribute.getValue();

      return new de.braretix.connect.api.theme.model.ThemeAttribute(attributeType, value);
    }

  };

  private static final Function<Theme, de.braretix.connect.api.theme.model.Theme> TO_THEME = new NullPermeableFunction<Theme, de.braretix.connect.api.theme.model.Theme>() {

    @Override
    protected de.braretix.connect.api.theme.model.Theme applySafe(final Theme theme)
    {
      // Converted attributes follow the iteration order of the domain theme's attribute collection
      // and are gathered into an immutable list.
      ImmutableList<de.braretix.connect.api.theme.model.ThemeAttribute> attributes = FluentIterable.from(theme.getThemeAttributes())
          .transform(TO_THEME_ATTRIBUTE)
          .toList();

      // Only the id and the converted attributes are carried into the API model.
      return new de.braretix.connect.api.theme.model.Theme(theme.getId(), attributes);
    }

  };

  /**
   * Every call returns the same static function, so callers need no per-call setup.
   */
  public Function<Theme, de.braretix.connect.api.theme.model.Theme> converter()
  {
    return TO_THEME;
  }

}
