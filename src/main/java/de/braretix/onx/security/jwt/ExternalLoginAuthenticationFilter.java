/*
 * Extracts a login token from the request and passes it to the authentication manager wrapped in
 * an ExternalLoginAuthenticationToken, so the provider that supports that token type does the
 * actual verification. The URL that triggers attemptAuthentication is the one given to the
 * constructor and matched by the base class. The Authorization header takes precedence over the
 * "jwt" request parameter, and both paths end in the same authenticate call.
 */
package de.braretix.onx.security.jwt;

import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;

/**
 * Handles the login with JWT.
 */
public class ExternalLoginAuthenticationFilter extends AbstractAuthenticationProcessingFilter {
    private static final Logger LOG = LoggerFactory.getLogger(ExternalLoginAuthenticationFilter.class);

    /**
     * Initializes the filter.
     *
     * @param defaultFilterProcessesUrl
     *            URL the filter processes
     */
    public ExternalLoginAuthenticationFilter(final String defaultFilterProcessesUrl) {
        super(defaultFilterProcessesUrl);
    }

    @Override
    public Authentication attemptAuthentication(final HttpServletRequest request, final HttpServletResponse response)
    throws AuthenticationException {

        LOG.debug("Attempt login with JWT token");
        String header = request.getHeader("Authorization");

        String authToken = null;
        if (header != null) {
            // A header that is present but not a Bearer header fails at once; the "jwt" parameter
            // is not tried as a fallback in that case.
            if (!header.startsWith("Bearer ")) {
                throw new AuthenticationServiceException("No JWT token found in Authorization header");
            }
            // Seven is the length of "Bearer ", so "Bearer abc" yields "abc"; a header of exactly
            // "Bearer " yields an empty token, which is left for the provider to reject.
            authToken = header.substring(7);
            LOG.debug("JWT token supplied as header");
        } else {
            // Only reached when the request has no Authorization header at all.
            authToken = request.getParameter("jwt");
            if (authToken == null) {
                throw new AuthenticationServiceException(
                        "Neither JWT token found in Authorization header nor as request parameter");
            }
            LOG.debug("JWT token supplied as request parameter");
        }

        return this.getAuthenticationManager().authenticate(new ExternalLoginAuthenticationToken(authToken));
    }
}
