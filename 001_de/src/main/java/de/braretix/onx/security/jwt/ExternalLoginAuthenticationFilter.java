/*
 * Extracts a raw JWT from requests to the configured URL and hands it, wrapped in an
 * ExternalLoginAuthenticationToken, to the authentication manager. The provider chosen there does
 * the verification and the user lookup; success and failure handling come from the Spring base
 * class.
 */
package de.braretix.onx.security.jwt;

import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;

/**
 * Authentication filter. Attempts to authenticate a request carrying a JWT by
 * means of an external {@link JustAuthenticationProvider} ("glue" between
 * authentication manager and concrete authentication providers) by calling
 * getAuthenticationManager().authenticate()
 */

public class ExternalLoginAuthenticationFilter extends AbstractAuthenticationProcessingFilter {

	private static final Logger LOG = LoggerFactory.getLogger(ExternalLoginAuthenticationFilter.class);

	public ExternalLoginAuthenticationFilter(@Nonnull final String defaultFilterProcessesUrl) {
		super(defaultFilterProcessesUrl);
	}

	@Override
	public Authentication attemptAuthentication(final HttpServletRequest request, final HttpServletResponse response)
			throws AuthenticationException {
		LOG.debug("Attempt login with JWT token");
		String authToken = null;
		final String header = request.getHeader("Authorization");
		// The Authorization header takes precedence. When present it must use the Bearer scheme,
		// and the jwt parameter is then ignored, so a Basic header fails even if the parameter is
		// set.
		if (header != null) {
			if (!header.startsWith("Bearer ")) {
				throw new AuthenticationServiceException("No JWT token found in Authorization header");
			}
			// Drops the seven characters of "Bearer ": for example, "Bearer abc.def" yields
			// "abc.def". The remainder is neither trimmed nor checked here.
			authToken = header.substring(7);
			LOG.debug("JWT token supplied as header");
		} else {
			// Without a header, the token may come as the jwt query or form parameter. A missing
			// parameter fails, while an empty one is passed on.
			authToken = request.getParameter("jwt");
			if (authToken == null) {
				throw new AuthenticationServiceException(
						"Neither JWT token found in Authorization header nor as request parameter");
			}
			LOG.debug("JWT token supplied as request parameter");
		}

		return getAuthenticationManager().authenticate(new ExternalLoginAuthenticationToken(authToken));
	}

}
