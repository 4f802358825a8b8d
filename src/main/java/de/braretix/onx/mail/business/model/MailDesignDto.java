/*
 * Carries mail design values to clients, with logo ids already turned into loadable paths.
 * MailDesign.toDto fills it, and each getter returns its constructor argument unchanged.
 */
package de.braretix.onx.mail.business.model;

import org.jspecify.annotations.Nullable;

public class MailDesignDto
{
    /**
     * Declared nullable, but MailDesign.toDto always passes non-null paths because its resolver
     * ends in a fixed fallback.
     */
    private final @Nullable String _emailHeaderLogoPath;
    private final @Nullable String _defaultEmailHeaderLogoPath;
    /**
     * Colors are kept as plain strings with no format check. MailDesign's DEFAULT supplies hex
     * values such as "#EC004A".
     */
    private final String _emailButtonColor;
    private final String _emailButtonTextColor;
    private final String _emailLinkColor;


    public MailDesignDto(
        final @Nullable String emailHeaderLogoPath,
        final @Nullable String defaultEmailHeaderLogoPath,
        final String emailButtonColor,
        final String emailButtonTextColor,
        final String emailLinkColor )
    {
        _emailHeaderLogoPath = emailHeaderLogoPath;
        _defaultEmailHeaderLogoPath = defaultEmailHeaderLogoPath;
        _emailButtonColor = emailButtonColor;
        _emailButtonTextColor = emailButtonTextColor;
        _emailLinkColor = emailLinkColor;
    }


    /**
     * Returns the client accessible path of the email header logo.
     */
    public @Nullable String getEmailHeaderLogoPath()
    {
        return _emailHeaderLogoPath;
    }


    /**
     * Returns the client accessible path of the default email header logo.
     */
    public @Nullable String getDefaultEmailHeaderLogoPath()
    {
        return _defaultEmailHeaderLogoPath;
    }


    public String getEmailButtonColor()
    {
        return _emailButtonColor;
    }


    public String getEmailButtonTextColor()
    {
        return _emailButtonTextColor;
    }


    public String getEmailLinkColor()
    {
        return _emailLinkColor;
    }
}
