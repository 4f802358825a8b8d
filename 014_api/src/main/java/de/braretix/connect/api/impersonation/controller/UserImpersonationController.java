/*
 * Issues a login token that lets the calling user act as another person, through a POST that is
 * hidden from the API documentation. The request is refused unless impersonation is switched on in
 * settings and the path value parses to a person id. Only then is the service asked for the token,
 * which is returned wrapped in a string literal.
 */
package de.braretix.connect.api.impersonation.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.impersonation.ImpersonationService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("${api.root}/v1/impersonate")
@ParametersAreNonnullByDefault
public class UserImpersonationController {

  private final Settings _settings;

  private final ImpersonationService _impersonationService;

  public UserImpersonationController(Settings settings, ImpersonationService impersonationService) {
    _settings = settings;
    _impersonationService = impersonationService;
  }

  /**
   * Create login token for other user.
   *
   * @param authCtx
   *          authorization context
   * @param personId
   *          the person id of the user to impersonate
   * @return {@link StringLiteral} containing loginJWT
   */

  @ResponseBody
  @ApiIgnore
  @PostMapping(value = "/user/{personId}")
  @Nonnull
  public StringLiteral get(
          @AuthorizedContext AuthorizationCheckContext authCtx,
          @PathVariable("personId") String personId) {

    // When the feature is off, the endpoint answers as if the resource did not exist instead of
    // reporting that it is disabled.
    if (!_settings.isUserImpersonationEnabled()) {
      throw new NoSuchElementApiException();
    }

    final PersonId parsedPersonId = PersonId.parse(personId);

    // A null result from parsing marks an invalid id, and the request is rejected before the
    // service is called.
    if (parsedPersonId == null) {
      throw new IllegalArgumentException(personId + " is not a valid person id.");
    }

    // The caller's authorization context goes to the service together with the parsed target id.
    final String loginJWT = _impersonationService.becomeUser(authCtx, parsedPersonId);

    return new StringLiteral(loginJWT);
  }

}
