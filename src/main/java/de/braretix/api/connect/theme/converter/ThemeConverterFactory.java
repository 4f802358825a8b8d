/*
 * Turns a design-side theme into the API theme model through two chained static functions. The
 * public converter hands out the theme function, which walks the theme's attributes and passes
 * each one to the attribute function. For each attribute, a type visitor picks the API attribute
 * type, and a second visitor built from the attribute's stored value may supply a storage-server
 * URL that takes the place of that value. None of the fields change after class loading, and each
 * function's result depends only on its input.
 */
package de.braretix.api.connect.theme.converter;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.api.connect.theme.model.ThemeAttributeType;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;
import de.braretix.onx.util.shared.NullPermeableFunction;

import org.springframework.stereotype.Component;

/**
 * Converts design themes into the API model. The conversion functions are static and stateless, so
 * every caller shares the same instances.
 */
@Component
public class ThemeConverterFactory
{
  /**
   * Each visit method maps one design attribute type to one API attribute type. A type added to
   * the visitor needs a matching method here.
   */
  private static final ThemeAttributeVisitor<ThemeAttributeType> THEME_ATTRIBUTE_TYPE_VISITOR = new ThemeAttributeVisitor<ThemeAttributeType>()
  {
    // The horizontal-navigation methods map one to one onto API constants of the same name.
    // visitNotificationCountColor below is the only method in this visitor whose name differs from
    // its constant.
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

    @Override
    public ThemeAttributeType visitNotificationCountColor()
    {
      // The design-side method name lacks the horizontal-navigation prefix that the API constant
      // carries.
      return ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR;
    }

    @Override
    public ThemeAttributeType visitBrandLogo()
    {
      return ThemeAttributeType.BRAND_LOGO;
    }

    @Override
    public ThemeAttributeType visitEmailHeaderLogo()
    {
      return ThemeAttributeType.EMAIL_HEADER_LOGO;
    }

    @Override
    public ThemeAttributeType visitEmailButtonColor()
    {
      return ThemeAttributeType.EMAIL_BUTTON_COLOR;
    }

    @Override
    public ThemeAttributeType visitEmailButtonTextColor()
    {
      return ThemeAttributeType.EMAIL_BUTTON_TEXT_COLOR;
    }

    @Override
    public ThemeAttributeType visitEmailTextColor()
    {
      return ThemeAttributeType.EMAIL_TEXT_COLOR;
    }

    @Override
    public ThemeAttributeType visitEmailLinkColor()
    {
      return ThemeAttributeType.EMAIL_LINK_COLOR;
    }

    @Override
    public ThemeAttributeType visitEmailLightLinkTextColor()
    {
      return ThemeAttributeType.EMAIL_LIGHT_LINK_TEXT_COLOR;
    }

    // The login-page mappings keep the NG prefix in both the method name and the constant name.
    @Override
    public ThemeAttributeType visitNgLoginTextColor()
    {
      return ThemeAttributeType.NG_LOGIN_TEXT_COLOR;
    }

    @Override
    public ThemeAttributeType visitNgLoginLinkColor()
    {
      return ThemeAttributeType.NG_LOGIN_LINK_COLOR;
    }

    @Override
    public ThemeAttributeType visitNgLoginButtonBackgroundColor()
    {
      return ThemeAttributeType.NG_LOGIN_BUTTON_BACKGROUND_COLOR;
    }

    @Override
    public ThemeAttributeType visitNgLoginButtonTextColor()
    {
      return ThemeAttributeType.NG_LOGIN_BUTTON_TEXT_COLOR;
    }

    @Override
    public ThemeAttributeType visitNgLoginPageBackgroundGradientStartColor()
    {
      return ThemeAttributeType.NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR;
    }

    @Override
    public ThemeAttributeType visitNgLoginPageLogo()
    {
      return ThemeAttributeType.NG_LOGIN_PAGE_LOGO;
    }

    // The app background colors follow the same pattern, with one constant for each app.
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
    public ThemeAttributeType visitAppTasksBackgroundColor()
    {
      return ThemeAttributeType.APP_TASKS_BACKGROUND_COLOR;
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

  /**
   * Converts one design attribute into an API attribute. The theme function applies it to each
   * attribute in turn.
   */
  private static final Function<ThemeAttribute, de.braretix.api.connect.theme.model.ThemeAttribute> TO_THEME_ATTRIBUTE = new NullPermeableFunction<>()
  {
    // Reads the attribute type twice, first for the API type and then for the optional URL, so the
    // type mapping never depends on the stored value.
    @Override
    protected de.braretix.api.connect.theme.model.ThemeAttribute applySafe(final ThemeAttribute attribute)
    {
      // Uses the shared visitor, which takes no value, so the API type depends only on the design
      // type.
      ThemeAttributeType attributeType =
          attribute.getAttributeType().accept(THEME_ATTRIBUTE_TYPE_VISITOR);
      // When this visitor yields a non-empty URL, as it does for image attributes, that URL
      // replaces the stored value. Otherwise the stored value is sent unchanged.
      String imgUrl = attribute.getAttributeType().accept(
          new ImageAttributeToStorageServerUrlVisitor(attribute.getValue()));

      // Example: an empty visitor result keeps a stored value such as a color string. A non-empty
      // result such as a storage URL replaces it, and the stored value is not sent.
      String value = !StringUtil.isEmpty(imgUrl) ? imgUrl : attribute.getValue();
      // Only the mapped type and the chosen value reach the API object. Nothing else from the
      // design attribute is copied.
      return new de.braretix.api.connect.theme.model.ThemeAttribute(
          attributeType, value);
    }
  };

  /**
   * Converts a whole theme, and is the function that converter() returns.
   */
  private static final Function<Theme, de.braretix.api.connect.theme.model.Theme> TO_THEME = new NullPermeableFunction<>()
  {
    // Guava's transform is lazy, so each attribute is converted only when toList copies the
    // results into a new immutable list. Each call builds its own list, so the results of
    // different calls share no list.
    @Override
    protected de.braretix.api.connect.theme.model.Theme applySafe(final Theme theme)
    {
      // The API attribute list follows the iteration order of the theme's attribute collection.
      ImmutableList<de.braretix.api.connect.theme.model.ThemeAttribute> attributes = FluentIterable.from(
              theme.getThemeAttributes())
          .transform(TO_THEME_ATTRIBUTE)
          .toList();
      // The API theme keeps the same id as its source theme.
      return new de.braretix.api.connect.theme.model.Theme(theme.getId(), attributes);
    }
  };

  /**
   * Returns the shared static function rather than a new instance on each call.
   */
  public Function<Theme, de.braretix.api.connect.theme.model.Theme> converter()
  {
    // Spring makes this class a bean, and callers apply the returned function to each theme they
    // need in API form.
    return TO_THEME;
  }
}
