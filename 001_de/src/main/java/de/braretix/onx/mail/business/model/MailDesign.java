/*
 * Holds one immutable mail branding setting, made of an uploaded logo id, a default logo id and
 * three colors, and turns it into three views: a DTO with logo paths clients can load, a theme
 * model for templates, and a header model whose logo path sits under a drive base URL. Both logo
 * resolvers use the same fallback order. They try the uploaded id first, then the default id, then
 * the static default image path, so each view always gets a non-null logo path. The anonymous
 * models read final fields, so they always match the instance that built them.
 */
package de.braretix.onx.mail.business.model;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MailDesign
{
    /**
     * No logo ids are set here, so every path this instance produces falls through to the static
     * default image.
     */
    public static final MailDesign DEFAULT =
        new MailDesign( null, null, "#EC004A", "#ffffff", "#000000" );

    public static final String DEFAULT_LOGO_FILENAME = "default.png";

    /**
     * Computed once when the class loads. The header model uses it as is, and the DTO uses it with
     * a "/storageserver/" prefix.
     */
    public static final String DEFAULT_LOGO_PATH =
        ImageUrlUtil.getImagePath( ImageSize.EMAIL_HEADER_LOGO,
            ImageType.EMAIL_HEADER_LOGO, DEFAULT_LOGO_FILENAME );

    /**
     * The text color is not configurable, and the theme model reports this value whatever the
     * constructor received.
     */
    private static final String FIXED_TEXT_COLOR = "#404040";

    /**
     * Prefix and suffix are joined around a logo id, so id "abc" becomes
     * "/previews/previewImage/abc/appIcon".
     */
    private static final String DRIVE_PREVIEW_PREFIX = "/previews/previewImage/";

    private static final String DRIVE_PREVIEW_SUFFIX = "/appIcon";

    /**
     * When non-null, this id wins over _defaultHeaderLogoId in both path resolvers.
     */
    @CheckForNull private final String _headerLogoId;
    @CheckForNull private final String _defaultHeaderLogoId;

    private final String _buttonColor;
    private final String _buttonTextColor;
    private final String _linkColor;


    /**
     * Values are stored without validation; null-ness is only declared by the annotations.
     */
    public MailDesign(
        @CheckForNull final String headerLogoId,
        @CheckForNull final String defaultHeaderLogoId,
        final String buttonColor,
        final String buttonTextColor,
        final String linkColor )
    {
        _headerLogoId = headerLogoId;
        _defaultHeaderLogoId = defaultHeaderLogoId;
        _buttonColor = buttonColor;
        _buttonTextColor = buttonTextColor;
        _linkColor = linkColor;
    }


    /**
     * Returns the id of the uploaded logo, or null if no custom logo is
     * configured.
     */
    @CheckForNull
    public String getHeaderLogoId()
    {
        return _headerLogoId;
    }


    /**
     * Returns the id of the default logo, or null.
     */
    @CheckForNull
    public String getDefaultHeaderLogoId()
    {
        return _defaultHeaderLogoId;
    }


    public String getButtonColor()
    {
        return _buttonColor;
    }


    public String getButtonTextColor()
    {
        return _buttonTextColor;
    }


    public String getLinkColor()
    {
        return _linkColor;
    }


    public MailDesignDto toDto()
    {
        // With header id null and default id "d1", this yields "/drive/api/previews/image/d1".
        final String effectiveLogoPath =
            toClientAccessibleDtoLogoPath( getHeaderLogoId(),
                getDefaultHeaderLogoId() );

        // Passing null as the fallback makes this path show only the default id, or the
        // storageserver image when that id is null too.
        final String defaultLogoPath =
            toClientAccessibleDtoLogoPath( getDefaultHeaderLogoId(), null );

        return new MailDesignDto( effectiveLogoPath,
            defaultLogoPath,
            getButtonColor(),
            getButtonTextColor(),
            getLinkColor() );
    }


    public ThemeMailModel toThemeMailModel()
    {
        return new ThemeMailModel()
        {
            @Override
            public String getButtonColor()
            {
                return _buttonColor;
            }


            @Override
            public String getButtonTextColor()
            {
                return _buttonTextColor;
            }


            @Override
            public String getTextColor()
            {
                return FIXED_TEXT_COLOR;
            }


            @Override
            public String getLinkColor()
            {
                return _linkColor;
            }
        };
    }


    /**
     * The logo path is resolved once, up front. A null internalDriveUrl throws
     * NullPointerException before any model is built, while platformName is captured unchecked.
     */
    public HeaderMailModel toHeaderMailModel(
        final String platformName,
        final String internalDriveUrl )
    {
        final String logoPath = resolveHeaderLogoPath( _headerLogoId,
            _defaultHeaderLogoId, Objects.requireNonNull( internalDriveUrl ) );

        return new HeaderMailModel()
        {
            @Override
            public String getPlatformName()
            {
                return platformName;
            }


            @Override
            public String getLogoPath()
            {
                return logoPath;
            }
        };
    }


    private static String toDrivePreviewLogoPath( final String logoId )
    {
        return DRIVE_PREVIEW_PREFIX + logoId + DRIVE_PREVIEW_SUFFIX;
    }


    private static String resolveHeaderLogoPath(
        @CheckForNull final String logoId,
        @CheckForNull final String defaultLogoId,
        final String internalDriveUrl )
    {
        final String base = internalDriveUrl.endsWith( "/" ) ?
            internalDriveUrl.substring( 0, internalDriveUrl.length() - 1 ) :
            internalDriveUrl;

        if( logoId != null )
        {
            return base + toDrivePreviewLogoPath( logoId );
        }
        else if( defaultLogoId != null )
        {
            return base + toDrivePreviewLogoPath( defaultLogoId );
        }
        else
        {
            // This fallback is returned without the drive base, unlike the two id branches.
            return DEFAULT_LOGO_PATH;
        }
    }


    private static String toClientAccessibleDtoLogoPath(
        @CheckForNull final String logoId,
        @CheckForNull final String defaultLogoId )
    {
        if( logoId != null )
        {
            return "/drive/api/previews/image/" + logoId;
        }
        else if( defaultLogoId != null )
        {
            return "/drive/api/previews/image/" + defaultLogoId;
        }
        else
        {
            return "/storageserver/" + DEFAULT_LOGO_PATH;
        }
    }
}
