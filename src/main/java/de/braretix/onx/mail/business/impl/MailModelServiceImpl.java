/*
 * Builds the header, footer and theme models used by mail templates from platform settings and the
 * default theme. Theme colours and the header logo come from theme attributes. Colours fall back
 * to defaults when the theme, the attribute or its value is missing, while the logo becomes null
 * instead. Footers carry the platform name and, for a known person, a path to that person's
 * settings. The nested implementations are plain value holders, which the static factories also
 * expose for tests.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;

import org.apache.commons.lang3.StringUtils;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * implementation of {@link MailModelService}
 *
 */
@Service
public class MailModelServiceImpl implements MailModelService {

    private final Settings _settings;
    private final ThemeService _themeService;

    /**
     * Reads colour attributes from the given theme on each getter call; a null theme yields only
     * default values.
     */
    public static final class ThemeMailModelImplementation implements ThemeMailModel {
        private final @Nullable Theme _theme;

        public ThemeMailModelImplementation(final @Nullable Theme theme) {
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
         * Three cases lead to the same default: no theme, no attribute of this type, or a blank
         * value such as whitespace.
         */
        private String getAttributeValue(final ThemeAttributeType attributeType) {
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
         * The default comes from the shared visitor, dispatched by the attribute type through
         * accept.
         */
        private static String defaultValue(final ThemeAttributeType attributeType) {
            return attributeType.accept(DefaultThemeAttributeValueFactory.INSTANCE).get();
        }
    }

    /**
     * Footer holder whose settingsPath is empty when no person is known.
     */
    public static final class FooterMailModelImplementation implements FooterMailModel {
        private final String _platformName;
        private final String _settingsPath;

        public FooterMailModelImplementation(final String platformName, final String settingsPath) {
            this._platformName = platformName;
            this._settingsPath = settingsPath;
        }

        @Override
        public String getPlatformName() {
            return this._platformName;
        }

        @Override
        public String getSettingsPath() {
            return this._settingsPath;
        }
    }

    /**
     * The logo path is null when the theme defines no usable header logo.
     */
    public static final class HeaderMailModelImplementation implements HeaderMailModel {
        private final String _platformName;
        private final @Nullable String _logo;

        public HeaderMailModelImplementation(final String platformName, final @Nullable String logo) {
            this._platformName = platformName;
            this._logo = logo;
        }

        @Override
        public String getPlatformName() {
            return this._platformName;
        }

        @Override
        public @Nullable String getLogoPath() {
            return this._logo;
        }
    }

    @Autowired
    public MailModelServiceImpl(final Settings settings, final ThemeService themeService) {
        this._settings = settings;
        this._themeService = themeService;
    }

    @Override
    public HeaderMailModel getHeaderMailModel() {
        // Uses the platform default theme, not a tenant theme, together with the default site
        // title.
        final String logo = getLogoImagePath(_themeService.getDefaultTheme());
        return headerMailModel(_settings.getDefaultSiteTitle(), logo);
    }

    /**
     * Returns null for a missing or blank logo attribute; otherwise ImageUrlUtil turns the stored
     * image value into a sized email-header image path.
     */
    private static @Nullable String getLogoImagePath(final Theme theme) {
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

    @Override
    public FooterMailModel getFooterMailModel() {
        // Without a person, the footer gets an empty settings path.
        return getFooterMailModel(null);
    }

    @Override
    public ThemeMailModel getThemeMailModel() {
        return new ThemeMailModelImplementation(_themeService.getDefaultTheme());
    }

    /**
     * Static factory kept public for tests, so they can build a header without a service instance.
     */
    @VisibleForTesting
    public static HeaderMailModel headerMailModel(final String platformName, final @Nullable String logo) {
        return new HeaderMailModelImplementation(platformName, logo);
    }

    @Override
    public FooterMailModel getFooterMailModel(final @Nullable PersonId personId) {
        // The path embeds the person id's string form, as in /just/people/profile/<id>/settings. A
        // null id gives an empty path rather than null, so the footer's path is never null.
        String settingsPath = personId == null ? "" : "/just/people/profile/" + personId + "/settings";
        return footerMailModel(_settings.getDefaultSiteTitle(), settingsPath);
    }

    /**
     * Same for footers, but it returns the concrete class rather than the interface.
     */
    @VisibleForTesting
    public static FooterMailModelImplementation footerMailModel(final String platformName, final String settingsPath) {
        return new FooterMailModelImplementation(platformName, settingsPath);
    }
}
