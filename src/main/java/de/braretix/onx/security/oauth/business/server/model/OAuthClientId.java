/*
 * Typed wrapper around a client id string. The second constructor takes the id straight from any
 * ClientDetails, so an OAuthClient and the OAuthClientId built from it carry the same string.
 */
package de.braretix.onx.security.oauth.business.server.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.oauth2.provider.ClientDetails;

/**
 * The id of a registered OAuth client, as the client sends it.
 */
@ParametersAreNonnullByDefault
public class OAuthClientId extends StringId {

    private static final long serialVersionUID = 1L;

    public OAuthClientId(@Nonnull final String clientId) {
        super(clientId);
    }

    public OAuthClientId(@Nonnull final ClientDetails clientDetails) {
        this(clientDetails.getClientId());
    }
}
