/*
 * Answers the auth server's requests to check credentials and to look up users, turning each
 * DBPerson it finds into a JustUser. The login endpoint builds a username and password token with
 * details from the request, runs it through the AuthenticationManager, and loads the person behind
 * the resulting principal. The lookup endpoints find a person by username, by username within a
 * tenant (falling back to the external-person accessor), by the caller's own user id, or by
 * profile id. Id lookups go through PersonReadDataService and username lookups through the two
 * accessors.
 */
package de.braretix.api.connect.internal.controller;

import de.braretix.api.connect.internal.controller.model.JustUser;
import de.braretix.api.connect.internal.controller.model.LoginDto;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.ExternalPersonAccessor;
import de.braretix.onx.person.business.PersonAccessor;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.impl.JustAuthenticationDetailsSource;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for the auth server to authenticate a user.
 */
@Hidden
@RestController
@RequestMapping("/internal/auth")
public class InternalLoginController {

	/**
	 * Used only to log the fallback to the external-id lookup.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(InternalLoginController.class);
	private final AuthenticationManager _authenticationManager;
	private final PersonReadDataService _personReadDataService;
	private final ExternalPersonAccessor _externalPersonAccessor;
	private final PersonAccessor _personAccessor;
	private final JustAuthenticationDetailsSource _authenticationDetailsSource;

	@Autowired
	public InternalLoginController(final AuthenticationManager authenticationManager,
		final PersonReadDataService personReadDataService,
		final ExternalPersonAccessor externalPersonAccessor,
		@Qualifier("personAccessor")
		final PersonAccessor personAccessor,
		final JustAuthenticationDetailsSource authenticationDetailsSource) {
		_authenticationManager = authenticationManager;
		_personReadDataService = personReadDataService;
		_externalPersonAccessor = externalPersonAccessor;
		_personAccessor = personAccessor;
		_authenticationDetailsSource = authenticationDetailsSource;
	}

	@Operation(description = "Authenticates login credentials for Just Auth Server")
	@PostMapping("/login")
	@Nullable
	public JustUser login(@RequestBody
		final LoginDto loginDto, final HttpServletRequest request) {
		final UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(loginDto.getUsername(),
			loginDto.getPassword());
		// The details let the manager check the account's lock (or the request's trusted device).
		authenticationToken.setDetails(_authenticationDetailsSource.buildDetails(request));
		// Spring's AuthenticationManager throws an AuthenticationException when the credentials
		// are rejected, so wrong passwords never reach the code below.
		final Authentication authenticate = this._authenticationManager.authenticate(authenticationToken);

		final JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(authenticate);
		// When no JustConnectUser can be taken from the authenticated result, the endpoint returns
		// null and answers without a user instead of failing.
		if (justConnectUser == null) {
			return null;
		}
		// The principal holds a profile id, which is parsed and converted to the person id used as
		// the key for the person lookup.
		final PersonId personId = ProfileId.parseNonnull(justConnectUser.getProfileId()).asPersonId();
		// A person missing for an accepted login ends the request with a NullPointerException.
		final DBPerson dbPerson = Objects.requireNonNull(this._personReadDataService.getPersonById(personId));
		// Fills in the tenant from the login principal only when the stored person has none. An
		// unparsable tenant leaves the field unset, because parse returns an empty Optional. Only
		// the returned object is changed, and nothing here writes it back.
		if (dbPerson.getTenantId() == null && justConnectUser.getTenantId() != null) {
			TenantId.parse(justConnectUser.getTenantId()).ifPresent(dbPerson::setTenantId);
		}
		return new JustUser(dbPerson);
	}

	@Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
	@GetMapping("/user/{username}")
	public JustUser getUserByUsername(@PathVariable("username")
		final String username) {
		// The lookup uses the username alone; no tenant takes part despite the variable name.
		final DBPerson personByUsernameAndTenant = this._personAccessor.getPersonByUsername(username);
		if (personByUsernameAndTenant == null) {
			throw new UsernameNotFoundException("No Just Social user found with username " + username);
		}
		return new JustUser(personByUsernameAndTenant);
	}

	@Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
	@GetMapping("/user/{tenantId}/{username}")
	@NonNull
	public JustUser getTenantUserByUsername(
		@PathVariable("username") final String username,
		@PathVariable("tenantId") final TenantId tenantId) {
		try {
			// Both a null result and a UsernameNotFoundException raised by the accessor itself
			// land in the catch below.
			final DBPerson personByUsernameAndTenant = _personAccessor.getPersonByUsernameAndTenant(username, tenantId);
			if (personByUsernameAndTenant == null) {
				// Thrown here on purpose so that the same fallback path also handles the not-found
				// case.
				throw new UsernameNotFoundException(
					String.format("no user found for username %s and tenantId %s, trying to find user by external id", username, tenantId));
			} else {
				return new JustUser(personByUsernameAndTenant);
			}
		} catch (final UsernameNotFoundException e) {
			// fall back to persons known by their external id
			LOG.info("no user found for username {} and tenantId {}, trying to find user by external id", username, tenantId);
			// The external accessor gets the same username and tenant. When it also finds no one,
			// the original exception is rethrown, so the caller sees the first not-found message.
			final DBPerson dbPersonByExternalId = _externalPersonAccessor.getPersonByUsernameAndTenant(username, tenantId);
			if (dbPersonByExternalId != null) {
				return new JustUser(dbPersonByExternalId);
			}
			throw e;
		}
	}

	@Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
	@GetMapping("/user")
	public JustUser getUser(@AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
		// The person is the caller themselves, identified by the user id in the authorization
		// context rather than by any path value.
		final DBPerson person = this._personReadDataService.getPersonById(authContext.getUserId());
		if (person == null) {
			throw new IllegalArgumentException("Person not found");
		}
		return new JustUser(person);
	}

	/**
	 * A path such as /user/id/abc also fits /user/{tenantId}/{username}. Spring picks this mapping
	 * because its pattern has fewer variables.
	 */
	@Operation(description = "Get JustConnectUser by id")
	@GetMapping("/user/id/{profileId}")
	public JustUser getProfileById(@PathVariable("profileId") final ProfileId profileId) {
		// Spring converts the path segment to a ProfileId. The lookup then uses the matching
		// person id, as login does.
		final DBPerson person = this._personReadDataService.getPersonById(profileId.asPersonId());
		if (person == null) {
			throw new IllegalArgumentException("Person not found");
		}
		return new JustUser(person);
	}
}
