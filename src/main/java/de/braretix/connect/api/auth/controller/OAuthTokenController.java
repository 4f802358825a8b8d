/*
 * Exposes two OAuth token endpoints: one revokes the bearer token that authenticated the current
 * request, and one lets system administrators purge expired tokens. Revocation pulls the token
 * from the request with Spring Security OAuth2's BearerTokenExtractor and passes its value to
 * ConsumerTokenServices. Deletion of expired tokens is delegated entirely to
 * OAuthExpiredTokenService once the permission check has passed.
 */
package de.braretix.connect.api.auth.controller;

import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.security.oauth.business.OAuthExpiredTokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.authentication.BearerTokenExtractor;
import org.springframework.security.oauth2.provider.authentication.TokenExtractor;
import org.springframework.security.oauth2.provider.token.ConsumerTokenServices;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST-API for the oauth token handling.
 */
@RestController
@RequestMapping(value = "${api.root}/v1/oauth/token")
@Api(tags = {"OAuth", "Security"})
@ParametersAreNonnullByDefault
public class OAuthTokenController {

    // A single static instance is shared across requests; it reads the bearer token from each
    // request it is given.
    private static final TokenExtractor BEARER_AUTHENTICATION_EXTRACTOR = new BearerTokenExtractor();

    private final ConsumerTokenServices _consumerTokenServices;
    private final OAuthExpiredTokenService _expiredTokenService;

    @Autowired
    public OAuthTokenController(
        final ConsumerTokenServices consumerTokenServices,
        final OAuthExpiredTokenService expiredTokenService) {
        super();
        _consumerTokenServices = consumerTokenServices;
        _expiredTokenService = expiredTokenService;
    }

    @Nonnull
    @RequestMapping(value = "/revoke", method = RequestMethod.DELETE)
    @ApiOperation(
        value = "Revokes the currently active oauth access token.",
        authorizations = @Authorization("oauth2"))
    public ResponseStatus revokeToken(final HttpServletRequest request) {

        // Returns null when the request carries no bearer token.
        final Authentication auth = BEARER_AUTHENTICATION_EXTRACTOR.extract(request);
        // For this extractor, getName() gives the raw token value; ERROR is returned both when
        // there is no token and when revokeToken reports false.
        return auth != null && _consumerTokenServices.revokeToken(auth.getName()) ? ResponseStatus.SUCCESS : ResponseStatus.ERROR;
    }

    @RequestMapping(value = "/expired/delete", method = RequestMethod.DELETE)
    @ApiOperation(value = "Deletes all OAuth tokens that have expired and have no (or also expired) refresh tokens", authorizations = @Authorization("oauth2"))
    public void deleteExpiredTokens(@AuthorizedContext final AuthorizationContext authCtx) {
        // The deletion below runs only after the caller has passed the system-administration
        // check.
        authCtx.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
        _expiredTokenService.deleteExpiredTokens();
    }
}
