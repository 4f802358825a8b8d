/*
 * Holds a mail's design settings, an optional header logo id, an optional default logo id and
 * three colours, and turns them into the models that need them. It produces a DTO with
 * client-relative logo paths, a theme model for colours, and a header model with an absolute logo
 * URL on the internal drive. Every logo lookup uses the same fallback order: the header logo, then
 * the default logo, then a built-in default image path.
 */
package de.braretix.onx.mail.business.model;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Contains design-related settings - like color-settings and logos.
 */
public class MailDesign {

    /**
     * The shared fallback design has both logo ids null, so every path it produces resolves to the
     * built-in default logo.
     */
    public static final MailDesign DEFAULT = new MailDesign(null, null, "#EC004A", "#ffffff", "#000000");

    public static final String DEFAULT_LOGO_FILENAME = "default.png";

    public static final String DEFAULT_LOGO_PATH;

    static {
        // This is computed once at class initialisation from the e-mail header logo size and type
        // and the default filename. Both the header model and the DTO fall back to it.
        DEFAULT_LOGO_PATH = ImageUrlUtil.getImagePath(ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO,
            DEFAULT_LOGO_FILENAME);
    }

    /**
     * The theme model always reports this text colour, whatever colours the design was built with.
     */
    private static final String FIXED_TEXT_COLOR = "#404040";

    /**
     * A logo id is placed between these two parts. For example, id abc becomes
     * /previews/previewImage/abc/appIcon.
     */
    private static final String DRIVE_PREVIEW_PREFIX = "/previews/previewImage/";
    private static final String DRIVE_PREVIEW_SUFFIX = "/appIcon";

    /**
     * Either logo id may be null, and the fallback logic treats null as unset. The colour fields
     * are not null-checked here.
     */
    private final @Nullable String _headerLogoId;
    private final @Nullable String _defaultHeaderLogoId;
    private final String _buttonColor;
    private final String _buttonTextColor;
    private final String _linkColor;

    public MailDesign(
        final @Nullable String headerLogoId,
        final @Nullable String defaultHeaderLogoId,
        final String buttonColor,
        final String buttonTextColor,
        final String linkColor
    ) {
        this._headerLogoId = headerLogoId;
        this._defaultHeaderLogoId = defaultHeaderLogoId;
        this._buttonColor = buttonColor;
        this._buttonTextColor = buttonTextColor;
        this._linkColor = linkColor;
    }

    public @Nullable String getHeaderLogoId() {
        return this._headerLogoId;
    }

    public @Nullable String getDefaultHeaderLogoId() {
        return this._defaultHeaderLogoId;
    }

    public String getButtonColor() {
        return this._buttonColor;
    }

    public String getButtonTextColor() {
        return this._buttonTextColor;
    }

    public String getLinkColor() {
        return this._linkColor;
    }

    /**
     * The effective path prefers the header logo over the default logo. The default path looks
     * only at the default logo id. With a null header and default d1, both paths are
     * /drive/api/previews/image/d1.
     */
    public MailDesignDto toDto() {
        final String effectiveLogoPath = toClientAccessibleDtoLogoPath(this.getHeaderLogoId(),
            this.getDefaultHeaderLogoId());
        final String defaultLogoPath = toClientAccessibleDtoLogoPath(this.getDefaultHeaderLogoId(), null);
        return new MailDesignDto(effectiveLogoPath, defaultLogoPath, this.getButtonColor(), this.getButtonTextColor(),
            this.getLinkColor());
    }

    /**
     * The anonymous model reads the enclosing instance's fields, and the text colour is fixed.
     */
    public ThemeMailModel toThemeMailModel() {
        return new ThemeMailModel() {
            @Override
            public String getButtonColor() {
                return MailDesign.this._buttonColor;
            }

            @Override
            public String getButtonTextColor() {
                return MailDesign.this._buttonTextColor;
            }

            @Override
            public String getTextColor() {
                return FIXED_TEXT_COLOR;
            }

            @Override
            public String getLinkColor() {
                return MailDesign.this._linkColor;
            }

            @Override
            public String getLightLinkTextColor() {
                // The mail design has no setting of its own for it, so the theme default applies.
                return ThemeAttributeType.EMAIL_LIGHT_LINK_TEXT_COLOR
                    .accept(DefaultThemeAttributeValueFactory.INSTANCE).get();
            }
        };
    }

    /**
     * requireNonNull makes a null drive URL fail here. The logo path is resolved once, at this
     * call, and the returned model only hands back the captured values.
     */
    public HeaderMailModel toHeaderMailModel(final String platformName, final String internalDriveUrl) {
        final String logoPath = MailDesign.resolveHeaderLogoPath(this._headerLogoId, this._defaultHeaderLogoId,
            Objects.requireNonNull(internalDriveUrl));
        return new HeaderMailModel() {
            @Override
            public String getPlatformName() {
                return platformName;
            }

            @Override
            public String getLogoPath() {
                return logoPath;
            }
        };
    }

    private static String toDrivePreviewLogoPath(final String logoId) {
        return DRIVE_PREVIEW_PREFIX + logoId + DRIVE_PREVIEW_SUFFIX;
    }

    private static String resolveHeaderLogoPath(
        final @Nullable String logoId,
        final @Nullable String defaultLogoId,
        final String internalDriveUrl
    ) {
        // One trailing slash is dropped because the preview prefix starts with "/". A base of X/
        // and logo abc give X/previews/previewImage/abc/appIcon, not X//previews.
        final String base = internalDriveUrl.endsWith("/")
            ? internalDriveUrl.substring(0, internalDriveUrl.length() - 1)
            : internalDriveUrl;
        if (logoId != null) {
            return base + MailDesign.toDrivePreviewLogoPath(logoId);
        }
        if (defaultLogoId != null) {
            return base + MailDesign.toDrivePreviewLogoPath(defaultLogoId);
        }
        // Unlike the drive paths, the built-in default is returned without the internal drive
        // base.
        return MailDesign.DEFAULT_LOGO_PATH;
    }


    /**
     * This returns paths relative to the client's host rather than absolute URLs, so it takes no
     * base URL.
     */
    private static String toClientAccessibleDtoLogoPath(
        final @Nullable String logoId,
        final @Nullable String defaultLogoId
    ) {
        if (logoId != null) {
            return "/drive/api/previews/image/" + logoId;
        }
        if (defaultLogoId != null) {
            return "/drive/api/previews/image/" + defaultLogoId;
        }
        // When neither id is set, the storage server prefix is joined to the shared default logo
        // path.
        return "/storageserver/" + DEFAULT_LOGO_PATH;
    }

}
