/*
 * Keeps the login JWT in a session cookie named just-id. After a successful login or a tenant
 * switch it builds a JWT through JwtService and sets the cookie; on logout or a failed login it
 * removes the cookie. The class serves Spring Security as success handler, remember-me service and
 * logout handler at once. The token's tenant comes from an authorization context for
 * username/password logins; otherwise it comes from the current security context, or failing that
 * from the person's first tenant.
 */
package de.braretix.onx.security.jwt;

import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.CookieUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.tenant.business.PersonTenantService;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.stereotype.Service;

@Service("jwtCookieManager")
@ParametersAreNonnullByDefault
public class JwtCookieManagerImpl implements AuthenticationSuccessHandler, RememberMeServices, LogoutHandler, JwtCookieManager {

	private static final Logger LOG = LoggerFactory.getLogger(JwtCookieManagerImpl.class);

	private static final String JUST_ID_COOKIE_NAME = "just-id";

	/**
	 * Passed to JwtService as the token lifetime in seconds; the cookie itself has no max age.
	 */
	private final int _sessionTimeout; // in seconds

	private final PersonTenantService _personTenantService;
	private final JwtService _jwtService;

	private final AuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	public JwtCookieManagerImpl(
			@Value("${sessionTimeout}") int sessionTimeout, // in seconds
			PersonTenantService personTenantService,
			JwtService jwtService,
			AuthorizationContextProvider authorizationContextProvider) {
		_sessionTimeout = sessionTimeout;
		_personTenantService = personTenantService;
		_jwtService = jwtService;
		_authorizationContextProvider = authorizationContextProvider;
	}

	@Override
	public void logout(final HttpServletRequest request, final HttpServletResponse response,
			final Authentication auth) {
		removeCookie(request, response);
	}

	@Override
	public Authentication autoLogin(final HttpServletRequest request, final HttpServletResponse response) {
		// Always returns null, so this service never authenticates a request on its own.
		return null;
	}

	@Override
	public void loginFail(final HttpServletRequest request, final HttpServletResponse response) {
		removeCookie(request, response);
	}

	@Override
	public void loginSuccess(final HttpServletRequest request, final HttpServletResponse response,
			final Authentication authentication) {
		addCookie(request, response, authentication);
	}

	@Override
	public void onAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response,
			final Authentication authentication) {
		// Success handling, loginSuccess and autoLoginNewTenant all lead into addCookie.
		loginSuccess(request, response, authentication);
	}

	@Override
	public void addCookie(final HttpServletRequest request, final HttpServletResponse response, final Authentication authentication) {
		final String jwtToken = createJwt(authentication);
		// A null JWT means no user could be identified, so any existing cookie is cleared rather
		// than left in place.
		if (jwtToken != null) {
			CookieUtil.newCookie(JUST_ID_COOKIE_NAME, jwtToken)
					.maxAge(-1) // session cookie
					.httpOnly(true)
					.request(request)
                    .path("/")
					.add(response);
		} else {
			removeCookie(request, response);
		}
	}

	@Override
	public void autoLoginNewTenant(final HttpServletRequest request, final HttpServletResponse response,
								   final Authentication authentication)  {
		loginSuccess(request, response, authentication);
	}

	private void removeCookie(final HttpServletRequest request, final HttpServletResponse response) {
		CookieUtil.removeCookie(JUST_ID_COOKIE_NAME, request, response);
	}

	
	@Override
	public String createJwt(AuthorizationContextWithUserId authContext) {
		// An authorization context without a tenant yields a JWT with a null tenant.
		return _jwtService.createLoginJWT(authContext.getUserId(), authContext.getOptionalTenantId().orElse(null), _sessionTimeout);
	}

	@CheckForNull
	private String createJwt(final Authentication successfulAuthentication) throws JwtConfigurationException {
		PersonId personId = SecurityUtils.getUserIdOrNull(successfulAuthentication);
		// An authentication from which no PersonId can be derived produces no JWT, which makes
		// addCookie remove the cookie.
		if (personId == null) {
			return null;
		}
		// Username/password logins, such as those built by SecurityUtils.doManualLogin, take their
		// tenant from the authorization context for the person.
		if (successfulAuthentication instanceof UsernamePasswordAuthenticationToken) {
			return createJwt(_authorizationContextProvider.getAuthorizationContextForUser(personId));
		}
		TenantId tenantId;
		// The tenant is read from the thread's security context, not from
		// successfulAuthentication. When none is found, the person's first tenant from the service
		// is used, and a person with no tenants gets a JWT with a null tenant.
		Optional<TenantId> optionalTenantId = SecurityUtils.getTenantId();
		tenantId = optionalTenantId
			.or(() ->
				_personTenantService
					.getTenantIdsForPerson(personId)
					.stream()
					.findFirst()
			)
			.orElse(null);
		return _jwtService.createLoginJWT(personId, tenantId, _sessionTimeout);
	}

}
