package de.braretix.onx.security.jwt;

import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

@ParametersAreNonnullByDefault
public interface JwtCookieManager {

    /**
     * Writes the login JWT cookie for the user of the given authentication.
     */
    void addCookie(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws JwtConfigurationException;

    /**
     * if user is logged in (normally) and switches to other tenant, needs to get a new JWT after switching tenant
     */
    void autoLoginNewTenant(HttpServletRequest request,
                            HttpServletResponse response,
                            Authentication authentication) throws JwtConfigurationException;

    /**
     * Builds a login JWT for the context's user and its optional tenant.
     */
    @Nonnull
    String createJwt(AuthorizationContextWithUserId authContext) throws JwtConfigurationException;
}
