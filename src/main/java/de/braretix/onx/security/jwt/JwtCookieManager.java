package de.braretix.onx.security.jwt;

import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

/**
 * Provides methods to manage JWT cookies.
 */
public interface JwtCookieManager {

    /**
     * Adds or updates just-id cookie via {@link HttpServletResponse} after
     * successful authentication (removes the cookie if no user is logged in).
     * 
     * @param request
     *            {@link HttpServletRequest}
     * @param response
     *            {@link HttpServletResponse}
     * @param authentication
     *            {@link Authentication}
     * @throws JwtConfigurationException
     *             if JWT could not be generated
     */
    void addCookie(HttpServletRequest request, HttpServletResponse response, final Authentication authentication)
            throws JwtConfigurationException;

    /**
     * if user is logged in (normally) and switches to other tenant, needs to get a new JWT after switching tenant
     */
    void autoLoginNewTenant(HttpServletRequest request,
                            HttpServletResponse response,
                            Authentication authentication) throws JwtConfigurationException;

    /**
     * Creates a JWT from authentication.
     * 
     * @param authContext
     *            authContext for user
     * @return JWT for given authorization
     * 
     * @throws JwtConfigurationException
     *             if JWT could not be generated, e.g. due to problems with
     *             loading the key pair
     */
    String createJwt(AuthorizationContextWithUserId authContext) throws JwtConfigurationException;
}
