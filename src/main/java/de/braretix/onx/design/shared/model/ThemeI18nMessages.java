/*
 * Declares the localizable labels of the theme editor: section headings, descriptions of each
 * color and image setting for the page header, email, login page and apps, and image-size hints.
 * Each method carries its English default text in DefaultValue. The keys share
 * THEME_CONSTANTS_PREFIX, and the messages belong to the dictionary named ThemeMessages.
 */
package de.braretix.onx.design.shared.model;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix(ThemeI18nMessages.THEME_CONSTANTS_PREFIX)
@DynamicI18nDictionaryName("ThemeMessages")
public interface ThemeI18nMessages extends DynamicPropertyMessages {

  /**
   * Referenced by the KeyPrefix annotation above, so it applies to every message of this
   * interface.
   */
  String THEME_CONSTANTS_PREFIX = "Theme/Constants/";

  @Nonnull
  @DefaultValue("Background color of the hortizontal page navigation")
  String horizontalNavigationBackground();

  @Nonnull
  @DefaultValue("Text and link color of the page header")
  String horizontalNavigationTextColor();

  @Nonnull
  @DefaultValue("Header image / brand logo")
  String brandLogo();

  @Nonnull
  @DefaultValue("Background color of the notification count")
  String notificationCountColor();

  @Nonnull
  @DefaultValue("Color of lines in the page header")
  String horizontalNavigationLineColor();

  @Nonnull
  @DefaultValue("Color of the search bar in the page header")
  String horizontalNavigationSearchBarColor();

  @Nonnull
  @DefaultValue("Main navigation")
  String mainNavigationSectionLabel();

  @Nonnull
  @DefaultValue("Other settings")
  String otherSettingsSetionLabel();

  /**
   * Placeholders are filled by position, so requiredImageDimension(200, 50) reads as 200 pixels
   * wide and 50 pixels tall.
   */
  @DefaultValue("The required graphic dimension is {0} pixels wide and {1} pixels tall.")
  @Nonnull
  String requiredImageDimension(int width, int height);

  @DefaultValue("The required graphic dimension is {0} pixels wide.")
  @Nonnull
  String requiredImageDimensionMaxWidth(int width);

  @Nonnull
  @DefaultValue("Delete current image")
  String deleteCurrentImage();

  /**
   * The email entries reuse short defaults such as Text, Links and Buttons, which also appear for
   * the login page; the section labels around them supply the context, so each still needs its own
   * method and key.
   */
  @Nonnull
  @DefaultValue("Header Logo")
  String emailHeaderLogo();

  @Nonnull
  @DefaultValue("Buttons")
  String emailButtonColor();

  @Nonnull
  @DefaultValue("Button text")
  String emailButtonTextColor();

  @Nonnull
  @DefaultValue("Text")
  String emailTextColor();

  @Nonnull
  @DefaultValue("Links")
  String emailLinkColor();

  @Nonnull
  @DefaultValue("Light links and text")
  String emailLightLinkTextColor();

  @Nonnull
  @DefaultValue("Email settings")
  String emailSettingsSectionLabel();

  @Nonnull
  @DefaultValue("Login page settings")
  String ngLoginSettingsSectionLabel();

  @Nonnull
  @DefaultValue("Text")
  String ngLoginTextColor();

  @Nonnull
  @DefaultValue("Links")
  String ngLoginLinkColor();

  @Nonnull
  @DefaultValue("Buttons")
  String ngLoginButtonBackgroundColor();

  @Nonnull
  @DefaultValue("Button text")
  String ngLoginButtonTextColor();

  @Nonnull
  @DefaultValue("Page background gradient start color")
  String ngLoginPageBackgroundGradientStartColor();

  @Nonnull
  @DefaultValue("Page background gradient end color")
  String ngLoginPageBackgroundGradientEndColor();

  @Nonnull
  @DefaultValue("Logo")
  String ngLoginPageLogo();

  @Nonnull
  @DefaultValue("Use standard image")
  String useStandardImage();

  @Nonnull
  @DefaultValue("Apps")
  String appSectionTitle();

  @Nonnull
  @DefaultValue("Load Factory Defaults")
  String loadFactoryDefaults();

  /**
   * The app name is inserted at {0}, giving for example Background color of the Notes app.
   */
  @Nonnull
  @DefaultValue("Background color of the {0} app")
  String appBackgroundColor(String appName);

}
