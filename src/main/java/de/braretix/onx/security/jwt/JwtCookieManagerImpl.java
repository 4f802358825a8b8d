/*
 * Keeps the "just-id" cookie in step with the security state. Every success path
 * (onAuthenticationSuccess, loginSuccess and autoLoginNewTenant) goes through addCookie, which
 * builds a login JWT and sets the cookie, while logout and loginFail delete it. autoLogin always
 * returns null, so the cookie is never turned back into an authentication here. The private
 * createJwt chooses which tenant goes into the token depending on the authentication type and what
 * SecurityUtils reports. JwtService builds and encrypts the token itself.
 */
package de.braretix.onx.security.jwt;

import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.CookieUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.stereotype.Service;

/**
 * Responsible for handling the jwt cookie.
 * <p>
 * The JWT token contains a user id and a tenant id if available.
 * </p>
 */
@Service("jwtCookieManager")
public class JwtCookieManagerImpl
        implements AuthenticationSuccessHandler, RememberMeServices, LogoutHandler, JwtCookieManager {

    /**
     * The same name is used for setting and for removing the cookie, so both must keep using this
     * constant.
     */
    private static final String JUST_ID_COOKIE_NAME = "just-id";

    /**
     * Passed unchanged as the lifetime of every token created here; it is 1440 when the property
     * is not set.
     */
    private final int _sessionTimeout;
    private final PersonService _personService;
    private final JwtService _jwtService;
    private final AuthorizationContextProvider _authorizationContextProvider;

    /**
     * Initializes the {@link JwtCookieManagerImpl}.
     * 
     * @param sessionTimeout
     *            the session Timeout
     * @param personService
     *            the {@link PersonService}
     * @param jwtService
     *            the {@link JwtService}
     * @param authorizationContextProvider
     *            the {@link AuthorizationContextProvider}
     */
    @Autowired
    public JwtCookieManagerImpl(@Value("${sessionTimeout:1440}") final int sessionTimeout,
            final PersonService personService,
            final JwtService jwtService, final AuthorizationContextProvider authorizationContextProvider) {
        _sessionTimeout = sessionTimeout;
        _personService = personService;
        _jwtService = jwtService;
        _authorizationContextProvider = authorizationContextProvider;
    }

    @Override
    public void logout(final HttpServletRequest request, final HttpServletResponse response,
            final Authentication auth) {
        removeCookie(request, response);
    }

    @Override
    public @Nullable Authentication autoLogin(final HttpServletRequest request, final HttpServletResponse response) {
        // Returning null tells the remember-me machinery that no automatic login took place.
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
        // Delegating keeps the success handler and the remember-me success path producing an
        // identical cookie.
        loginSuccess(request, response, authentication);
    }

    @Override
    public void addCookie(final HttpServletRequest request, final HttpServletResponse response,
            final Authentication authentication) {
        // A null token means the authentication carries no user id, so any stale cookie is removed
        // instead of being overwritten.
        String jwtToken = createJwt(authentication);
        if (jwtToken != null) {
            CookieUtil.newCookie(JUST_ID_COOKIE_NAME, jwtToken) //
                    .maxAge(-1) //
                    .httpOnly(true) //
                    .request(request) //
                    .path("/") //
                    .add(response);
        } else {
            removeCookie(request, response);
        }
    }

    @Override
    public void autoLoginNewTenant(final HttpServletRequest request, final HttpServletResponse response,
            final Authentication authentication) {
        // A tenant switch reissues the cookie exactly like a fresh login, so the token carries
        // whichever tenant createJwt resolves at that moment.
        loginSuccess(request, response, authentication);
    }

    private void removeCookie(final HttpServletRequest request, final HttpServletResponse response) {
        CookieUtil.removeCookie(JUST_ID_COOKIE_NAME, request, response);
    }

    @Override
    public String createJwt(final AuthorizationContextWithUserId authContext) {
        // An absent tenant becomes null, which makes JwtServiceImpl leave out the tenant claim
        // entirely.
        return _jwtService.createLoginJWT(authContext.getUserId(),
                authContext.getOptionalTenantId().orElse(null), _sessionTimeout);
    }

    /**
     * The tenant is chosen in a fixed order: for a username/password login it comes from the
     * authorization context, otherwise from SecurityUtils.getTenantId, and otherwise from the
     * stored person record.
     */
    private @Nullable String createJwt(final Authentication successfulAuthentication) throws JwtConfigurationException {
        PersonId personId = SecurityUtils.getUserIdOrNull(successfulAuthentication);
        if (personId == null) {
            // anonymous login
            return null;
        }

        // Username/password logins ignore SecurityUtils.getTenantId and always use the tenant of
        // the user's authorization context, which may be absent.
        if (successfulAuthentication instanceof UsernamePasswordAuthenticationToken) {
            // login via username and password: use the user's authorization context
            return createJwt(_authorizationContextProvider.getAuthorizationContextForUser(personId));
        }

        // This lookup takes no argument, so the tenant comes from SecurityUtils rather than from
        // the authentication passed in.
        Optional<TenantId> tenantFromAuthentication = SecurityUtils.getTenantId();
        if (tenantFromAuthentication.isPresent()) {
            // we know the tenant of the current user
            return _jwtService.createLoginJWT(personId, tenantFromAuthentication.get(), _sessionTimeout);
        }

        // no tenant known yet: take it from the person
        DBPerson person = _personService.getPersonByIdNotNull(personId);
        // Only reached when no tenant is known yet; this costs a person lookup on every such
        // login.
        return _jwtService.createLoginJWT(personId, person.getTenantId(), _sessionTimeout);
    }

}
