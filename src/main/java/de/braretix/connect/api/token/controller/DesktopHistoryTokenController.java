/*
 * Serves GET requests at the configured api.root followed by /v1/token/resolve, turning a token
 * string into a ResolvedDesktopHistoryToken. The controller keeps no state besides the injected
 * resolver service. Each request hands the token query parameter and the context bound by
 * @AuthorizedContext straight to that service, and the result is written as the response body.
 */
package de.braretix.connect.api.token.controller;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.mobile.DesktopHistoryTokenResolverService;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryToken;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${api.root}/v1/token")
@Tag(name = "History Token")
@ParametersAreNonnullByDefault
public class DesktopHistoryTokenController {

  private final DesktopHistoryTokenResolverService _resolverService;

  @Autowired
  public DesktopHistoryTokenController(final DesktopHistoryTokenResolverService resolverService) {
    _resolverService = resolverService;
  }

  /**
   * Only GET is mapped here, and the token parameter is required by default, so a request without
   * it never reaches the method.
   */
  @RequestMapping(value = "/resolve", method = {RequestMethod.GET})
  @ResponseBody
  @Operation(description = "Resolves the given token strings.")
  @Nonnull
  public ResolvedDesktopHistoryToken resolveDesktopHistoryToken(@RequestParam("token") final String token,
      @AuthorizedContext final AuthorizationCheckContext authContext) {
    // No checks happen here; validation and authorization, if any, rest with the service, which
    // receives the raw token and context.
    return _resolverService.resolveToken(token, authContext);
  }

}
