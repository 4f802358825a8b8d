package de.braretix.connect.api.token.controller;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.mobile.DesktopHistoryTokenResolverService;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryToken;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "${api.root}/v1/token")
@Api(tags = "History Token")
@ParametersAreNonnullByDefault
public class DesktopHistoryTokenController {

    private final DesktopHistoryTokenResolverService _resolverService;

    @Autowired
    public DesktopHistoryTokenController(final DesktopHistoryTokenResolverService resolverService) {
        _resolverService = resolverService;
    }

    @RequestMapping(value = "/resolve", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "Resolves the given token strings.",
                  authorizations = @Authorization("oauth2"))
    @Nonnull
    public ResolvedDesktopHistoryToken resolveDesktopHistoryToken(@RequestParam("token") final String token,
                                                                  @AuthorizedContext final AuthorizationCheckContext authContext) {
        return _resolverService.resolveToken(token, authContext);
    }
}
