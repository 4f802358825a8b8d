/*
 * Holds a requested mail design change that Jackson builds from a JSON object whose keys match the
 * @JsonProperty names. The constructor only stores the values, and the getters return them
 * unchanged.
 */
package de.braretix.onx.mail.business.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jspecify.annotations.Nullable;

public class MailDesignUpdateRequest
{
    /**
     * This is the only logo field in the request. Clients can send an uploaded logo id but have no
     * field for a default logo id.
     */
    private final @Nullable String _emailHeaderLogoId;
    private final String _emailButtonColor;
    private final String _emailButtonTextColor;
    private final String _emailLinkColor;


    /**
     * Jackson matches JSON keys to parameters by these names, not by parameter order.
     */
    @JsonCreator
    public MailDesignUpdateRequest(
        @JsonProperty( "emailHeaderLogoId" ) final @Nullable String emailHeaderLogoId,
        @JsonProperty( "emailButtonColor" ) final String emailButtonColor,
        @JsonProperty( "emailButtonTextColor" ) final String emailButtonTextColor,
        @JsonProperty( "emailLinkColor" ) final String emailLinkColor )
    {
        _emailHeaderLogoId = emailHeaderLogoId;
        _emailButtonColor = emailButtonColor;
        _emailButtonTextColor = emailButtonTextColor;
        _emailLinkColor = emailLinkColor;
    }


    public @Nullable String getEmailHeaderLogoId()
    {
        return _emailHeaderLogoId;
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
