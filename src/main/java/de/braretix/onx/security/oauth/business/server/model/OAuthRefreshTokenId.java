package de.braretix.onx.security.oauth.business.server.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The value of an issued refresh token, which is also its key.
 */
@ParametersAreNonnullByDefault
public class OAuthRefreshTokenId extends StringId {

    private static final long serialVersionUID = 1L;

    public OAuthRefreshTokenId(@Nonnull final String tokenValue) {
        super(tokenValue);
    }

    /**
     * @throws NullPointerException for a null value
     */
    @Nonnull
    public static OAuthRefreshTokenId of(final String tokenValue) {
        if (tokenValue == null) {
            throw new NullPointerException("refresh token value must not be null");
        }
        return new OAuthRefreshTokenId(tokenValue);
    }
}
