/*
 * Hands a caller a login token for another person. When the settings switch allows impersonation,
 * the person id from the path is parsed and passed with the caller's authorization context to
 * ImpersonationService.becomeUser. The returned JWT string is sent back wrapped in a
 * StringLiteral.
 */
package de.braretix.api.connect.impersonation.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.impersonation.ImpersonationService;

import io.swagger.v3.oas.annotations.Hidden;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/impersonate")
@Hidden
public class UserImpersonationController {

	private final Settings _settings;
	private final ImpersonationService _impersonationService;

	public UserImpersonationController(final Settings settings, final ImpersonationService impersonationService) {
		_settings = settings;
		_impersonationService = impersonationService;
	}

	@ResponseBody
	@Hidden
	@PostMapping("/user/{personId}")
	public StringLiteral get(@AuthorizedContext final AuthorizationCheckContext authCtx,
			@PathVariable("personId") final String personId) {
		// The switch is checked before the id is parsed, so while impersonation is off every
		// request fails the same way, as a missing element, whatever id it names.
		if (!_settings.isUserImpersonationEnabled()) {
			throw new NoSuchElementApiException();
		}
		// Parsing returns null for text that is not a person id; the raw text then goes into the
		// IllegalArgumentException message.
		final PersonId parsedPersonId = PersonId.parse(personId);
		if (parsedPersonId == null) {
			throw new IllegalArgumentException(personId + " is not a valid person id.");
		}
		final String loginJWT = _impersonationService.becomeUser(authCtx, parsedPersonId);
		return new StringLiteral(loginJWT);
	}

}
