/*
 * Builds the authorization check context for the current REST request from the Spring Security
 * authentication held by SecurityUtils. A request carrying a user id gets that user's context,
 * with the tenant taken from the security context or, for remember-me logins, from the stored
 * person. Client-only OAuth2 requests and ClientAuthenticationToken requests instead get a
 * role-only context built from their granted authorities. Every other case, including missing or
 * unauthenticated authentication, returns null, which callers treat as a not-logged-in context.
 */
package de.braretix.connect.api.security;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.ClientAuthenticationToken;
import de.braretix.onx.security.SecurityUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.RememberMeAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RestApiAuthorizationContextProvider {

  /**
   * Maps a granted authority to a Role. replaceFirst drops the first "ROLE_" wherever it occurs,
   * so "ROLE_ADMIN" becomes "ADMIN". The result is tried as a static role first and only then as a
   * PersonRole.
   */
  private static final Function<GrantedAuthority, Role> TO_ROLE = authority -> {
    String roleName = authority.getAuthority().replaceFirst("ROLE_", "");
    StaticRole byName = StaticRoles.getByName(roleName);
    if (byName != null) {
      return byName;
    } else {
      return PersonRole.valueOf(roleName);
    }
  };
  private static final Logger LOG = LoggerFactory.getLogger(RestApiAuthorizationContextProvider.class);

  private final AuthorizationContextProvider _authorizationContextProvider;
  private final PersonService _personService;

  @Autowired
  public RestApiAuthorizationContextProvider(AuthorizationContextProvider authorizationContextProvider,
      PersonService personService) {
    _authorizationContextProvider = authorizationContextProvider;
    _personService = personService;
  }

  @CheckForNull
  public AuthorizationCheckContext resolve() {
    Authentication authentication = SecurityUtils.getAuthenticationOrNull();

    // Both a missing authentication and one marked unauthenticated end here, before any user or
    // tenant lookup.
    if (authentication == null || !authentication.isAuthenticated()) {
      LOG.info("The user {} is not logged in, we are returning a not logged in auth context", authentication);
      return null;
    }

    // The user-id branch is checked first, so an authentication that carries a user id is always
    // resolved as that user, even if it is also an OAuth2 or client token.
    PersonId userId = SecurityUtils.getUserIdOrNull();
    // May be null when neither the security context nor a remember-me login supplies a tenant.
    TenantId tenantId = getTenantId();
    if (userId != null) {
      return _authorizationContextProvider.getAuthorizationContext(userId, tenantId, null);
    } else if (authentication instanceof OAuth2Authentication) {
      OAuth2Authentication oauth2Authentication = (OAuth2Authentication) authentication;
      // True when the OAuth2 request has no user authentication, only the client's.
      if (oauth2Authentication.isClientOnly()) {
        /*
         * Client-only authentication: an OAuth client acting without a user
         */
        ImmutableSet<Role> roles = oauth2Authentication.getAuthorities()
            .stream()
            .filter(Objects::nonNull)
            .map(TO_ROLE)
            .filter(Objects::nonNull)
            .collect(ImmutableSet.toImmutableSet());
        return _authorizationContextProvider.getAuthorizationCheckContextForRoles(roles);
      } else {
        // No return here, so control falls through to the ClientAuthenticationToken check. Unless
        // that matches, the method ends by returning null.
        LOG.info(
            "The authentication {} matches neither a valid Just Social user nor an oauth client, we are returning a not logged in auth context",
            oauth2Authentication);
      }
    }
    // Reached only when there is no user id and the OAuth2 branch did not return.
    if (authentication instanceof ClientAuthenticationToken) {
      ClientAuthenticationToken clientAuthenticationToken = (ClientAuthenticationToken) authentication;
      ImmutableSet<Role> roles = clientAuthenticationToken.getAuthorities()
          .stream()
          .filter(Objects::nonNull)
          .map(TO_ROLE)
          .filter(Objects::nonNull)
          .collect(ImmutableSet.toImmutableSet());
      return _authorizationContextProvider.getAuthorizationCheckContextForRoles(roles);
    }
    LOG.info(
        "The authentication {} does not contain a valid Just Social user and is not from an oauth client, we are returning a not logged in auth context",
        authentication);
    return null;
  }

  @CheckForNull
  private TenantId getTenantId() {
    Optional<TenantId> tenantIdOptional = SecurityUtils.getTenantId();

    return tenantIdOptional.orElseGet(() -> {
      Authentication authentication = SecurityUtils.getAuthenticationOrNull();
      if (authentication instanceof RememberMeAuthenticationToken) {
        PersonId userId = SecurityUtils.getNonnullUserId();
        DBPerson dbPerson = _personService.getPersonByIdNotNull(userId);
        return dbPerson.getTenantId();
      }
      return null;
    });
  }
}
