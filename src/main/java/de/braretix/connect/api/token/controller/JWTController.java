package de.braretix.connect.api.token.controller;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.security.jwt.JwtCookieManager;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${api.root}/v1/jwt")
@Api(tags = {"JWT", "Security"})
@ParametersAreNonnullByDefault
public class JWTController {

    private final JwtCookieManager _jwtCookieManager;

    @Autowired
    public JWTController(final JwtCookieManager jwtCookieManager) {
        _jwtCookieManager = jwtCookieManager;
    }

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "Returns a JSON Web Token for the logged in user.",
                  authorizations = @Authorization("oauth2"))
    @Nonnull
    public StringLiteral getJWT(@AuthorizedContext final AuthorizationContext authContext) {
        return new StringLiteral(_jwtCookieManager.createJwt(authContext));
    }
}
