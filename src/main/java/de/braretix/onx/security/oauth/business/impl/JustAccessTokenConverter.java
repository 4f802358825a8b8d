/*
 * Wraps Spring Security's DefaultAccessTokenConverter. Extraction of tokens and authentications is
 * passed straight through to it. Converting an access token to a claims map also adds a tenantId
 * entry when the user authentication is a JustConnectUserAuthenticationToken with a non-null
 * tenant id. Only the outgoing map is enriched; extractAuthentication does not read tenantId back.
 */
package de.braretix.onx.security.oauth.business.impl;

import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.AccessTokenConverter;
import org.springframework.security.oauth2.provider.token.DefaultAccessTokenConverter;

/**
 * This converter adds the Tenant Id to the converted access token.
 */
@ParametersAreNonnullByDefault
public class JustAccessTokenConverter implements AccessTokenConverter {

    /**
     * One delegate instance per converter, used by all three methods.
     */
    private final DefaultAccessTokenConverter _defaultConverter = new DefaultAccessTokenConverter();

    @Override
    public Map<String, ?> convertAccessToken(final OAuth2AccessToken token, final OAuth2Authentication authentication) {
        // Converting this is done by the wrapped default implemenation.
        final Map<String, Object> resultMap = (Map<String, Object>) _defaultConverter.convertAccessToken(token,
                authentication);

        // But here we can e.g. add some custom values.
        final Authentication userAuthentication = authentication.getUserAuthentication();
        // For a client-only authentication, getUserAuthentication is null, so the instanceof check
        // fails and the map is returned without tenantId.
        if (userAuthentication instanceof JustConnectUserAuthenticationToken) {
            final JustConnectUserAuthenticationToken justToken = (JustConnectUserAuthenticationToken) userAuthentication;
            final String tenantId = justToken.getTenantId();
            if (tenantId != null) {
                // This put writes into the map returned by the delegate, so that map must be
                // mutable.
                resultMap.put("tenantId", tenantId);
            }
        }
        return resultMap;
    }

    @Override
    public OAuth2AccessToken extractAccessToken(String value, Map<String, ?> map) {
        return _defaultConverter.extractAccessToken(value, map);
    }

    @Override
    public OAuth2Authentication extractAuthentication(Map<String, ?> map) {
        return _defaultConverter.extractAuthentication(map);
    }
}
