package de.braretix.onx.security.model;

import com.google.common.collect.ImmutableSet;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * A login request that carries a JWT issued by an external login service. It is never
 * authenticated itself; the provider verifies the token and answers with the user's token.
 */
public class ExternalLoginAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String _token;

    public ExternalLoginAuthenticationToken(final String token) {
        super(ImmutableSet.of());
        _token = token;
        setAuthenticated(false);
    }

    public String getToken() {
        return _token;
    }

    /**
     * The token is the only credential.
     */
    @Override
    public String getCredentials() {
        return _token;
    }

    /**
     * The user is not known before the token is verified.
     */
    @Override
    public String getPrincipal() {
        return _token;
    }

    @Override
    public String toString() {
        // The token is a credential and stays out of logs.
        return getClass().getSimpleName() + "[authenticated=" + isAuthenticated() + "]";
    }
}
