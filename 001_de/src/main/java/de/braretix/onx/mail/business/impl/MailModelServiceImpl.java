/*
 * Builds the header, footer and theme models that mail templates render, with the platform name
 * taken from settings and the logo and colors from the default theme. Header and footer both use
 * the default site title as the platform name, and the header also turns the logo attribute into
 * an image path. The theme model keeps the Theme and reads each color on every getter call. When
 * the theme, the attribute or its value is missing, it falls back to a built-in default. Static
 * factory methods let tests build the same models without the services.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class MailModelServiceImpl implements MailModelService {

    private final ThemeService _themeService;
    private final Settings _settings;

    /**
     * Wraps a theme that may be null. Every color getter goes through getAttributeValue, so this
     * model never hands out a null or blank color.
     */
    public static final class ThemeMailModelImplementation implements ThemeMailModel {
        private final Theme _theme;

        public ThemeMailModelImplementation(@Nullable Theme theme) {
            _theme = theme;
        }

        @Override
        public String getButtonColor() {
            return getAttributeValue(ThemeAttributeType.EMAIL_BUTTON_COLOR);
        }

        @Override
        public String getButtonTextColor() {
            return getAttributeValue(ThemeAttributeType.EMAIL_BUTTON_TEXT_COLOR);
        }

        @Override
        public String getTextColor() {
            return getAttributeValue(ThemeAttributeType.EMAIL_TEXT_COLOR);
        }

        @Override
        public String getLinkColor() {
            return getAttributeValue(ThemeAttributeType.EMAIL_LINK_COLOR);
        }

        @Override
        public String getLightLinkTextColor() {
            return getAttributeValue(ThemeAttributeType.EMAIL_LIGHT_LINK_TEXT_COLOR);
        }

        /**
         * Falls back to the default in three cases, checked in order: no theme, no such attribute
         * in the theme, or a blank value. Example: an EMAIL_LINK_COLOR attribute holding only
         * spaces yields the default link color, not the spaces.
         */
        @Nonnull
        private String getAttributeValue(@Nonnull final ThemeAttributeType attributeType) {
            if (_theme == null) {
                return defaultValue(attributeType);
            }
            final ThemeAttribute attribute = _theme.getAttribute(attributeType);
            if (attribute == null) {
                return defaultValue(attributeType);
            }
            final String value = attribute.getValue();
            if (StringUtils.isBlank(value)) {
                return defaultValue(attributeType);
            }
            return value;
        }

        /**
         * The default comes from visiting the attribute type with the shared default-value factory
         * and taking the value that visit produces.
         */
        @Nonnull
        private static String defaultValue(final @Nonnull ThemeAttributeType attributeType) {
            return attributeType.accept(DefaultThemeAttributeValueFactory.INSTANCE).get();
        }

    }

    @ParametersAreNonnullByDefault
    public static final class FooterMailModelImplementation implements FooterMailModel {

        private final String _platformName;

        public FooterMailModelImplementation(final String platformName) {
            super();
            _platformName = platformName;
        }

        @Override
        public String getPlatformName() {
            return _platformName;
        }
    }

    /**
     * A null logo path means the default theme has no usable header logo.
     */
    public static final class HeaderMailModelImplementation implements HeaderMailModel {

        private final String _platformName;
        private final String _logo;

        public HeaderMailModelImplementation(@Nonnull final String platformName, @Nullable final String logo) {
            super();
            _platformName = platformName;
            _logo = logo;
        }

        @Override
        public String getPlatformName() {
            return _platformName;
        }

        @Override
        public String getLogoPath() {
            return _logo;
        }
    }

    @Autowired
    @ParametersAreNonnullByDefault
    public MailModelServiceImpl(final ThemeService themeService, final Settings settings) {
        super();
        _themeService = themeService;
        _settings = settings;
    }

    @Override
    public HeaderMailModel getHeaderMailModel() {
        // The default theme is fetched again on each call, so a theme change shows up in the next
        // header built.
        final String logo = getLogoImagePath(_themeService.getDefaultTheme());

        final String defaultSiteTitle = _settings.getDefaultSiteTitle();
        return headerMailModel(defaultSiteTitle, logo);
    }

    /**
     * Expects a non-null theme, since it is dereferenced directly. Returns null when the logo
     * attribute is absent or its value blank. Otherwise the stored value becomes an image path for
     * the mail header logo size and type.
     */
    @CheckForNull
    private static String getLogoImagePath(final Theme theme) {
        final ThemeAttribute logo = theme.getAttribute(ThemeAttributeType.EMAIL_HEADER_LOGO);
        if (logo == null) {
            return null;
        }
        final String image = logo.getValue();
        if (StringUtils.isBlank(image)) {
            return null;
        }
        return ImageUrlUtil.getImagePath(ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO, image);
    }

    /**
     * Public and static so that a header can be built without the theme or settings services.
     */
    @VisibleForTesting
    @Nonnull
    public static HeaderMailModel headerMailModel(final String platformName, @Nullable final String logo) {
        return new HeaderMailModelImplementation(platformName, logo);
    }

    @Override
    public FooterMailModel getFooterMailModel() {
        return footerMailModel(_settings.getDefaultSiteTitle());
    }

    @VisibleForTesting
    @Nonnull
    public static FooterMailModelImplementation footerMailModel(final String platformName) {
        return new FooterMailModelImplementation(platformName);
    }

    @Override
    public ThemeMailModel getThemeMailModel() {
        // Only the Theme object is captured here. Its attributes are read later, each time a
        // getter is called.
        return new ThemeMailModelImplementation(_themeService.getDefaultTheme());
    }

    /**
     * Built with a null theme, so every color getter returns its default.
     */
    @VisibleForTesting
    @Nonnull
    public static ThemeMailModel themeMailModelForTest() {
        return new ThemeMailModelImplementation(null);
    }

}
