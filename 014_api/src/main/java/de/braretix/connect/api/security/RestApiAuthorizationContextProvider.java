/*
 * Builds the authorization check context for a REST API request from the current Spring Security
 * authentication. resolve() only considers an authenticated principal: a request carrying a person
 * id gets a context for that person and a tenant, and a client-only OAuth2 authentication gets a
 * context built from its granted authorities mapped to roles. Every other case is logged and
 * yields null. getTenantId takes the tenant from SecurityUtils, and for a remember-me login
 * without one it falls back to a tenant of the person.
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
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.tenant.business.PersonTenantService;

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
public class RestApiAuthorizationContextProvider
{
  /**
   * Maps a Spring authority to a role by removing the first "ROLE_" prefix, so "ROLE_ADMIN"
   * becomes "ADMIN". A static role with that name wins, and only when StaticRoles has none is the
   * name passed to PersonRole.valueOf.
   */
  private static final Function<GrantedAuthority, Role> TO_ROLE = auth ->
  {
    final String roleName = auth.getAuthority().replaceFirst("ROLE_", "");
    final StaticRole byName = StaticRoles.getByName(roleName);
    return byName != null ? (Role) byName : (Role) PersonRole.valueOf(roleName);
  };

  private static final Logger LOG = LoggerFactory.getLogger(RestApiAuthorizationContextProvider.class);
  private final AuthorizationContextProvider _authorizationContextProvider;
  private final PersonTenantService _personTenantService;

  @Autowired
  public RestApiAuthorizationContextProvider(
      AuthorizationContextProvider authorizationContextProvider,
      PersonTenantService personTenantService)
  {
    _authorizationContextProvider = authorizationContextProvider;
    _personTenantService = personTenantService;
  }

  /**
   * Creates an authorization context for the current user (or returns {@code null} if no
   * valid user or oauth client is logged in).
   */
  @CheckForNull
  public AuthorizationCheckContext resolve()
  {
    final Authentication auth = SecurityUtils.getAuthenticationOrNull();
    if (auth != null && auth.isAuthenticated())
    {
      // normal/interactive logins:
      final PersonId personId = SecurityUtils.getUserIdOrNull();
      // The tenant is resolved for every authenticated request, but only the person branch below
      // uses it.
      TenantId tenantId = getTenantId();
      // A person id takes precedence over the OAuth2 check, so an OAuth2 authentication that
      // carries a user id is handled as a person login.
      if (personId != null)
        return _authorizationContextProvider.getAuthorizationContext(personId, tenantId, null);
      // oauth clients:
      else if (auth instanceof OAuth2Authentication)
      {
        OAuth2Authentication oAuth2Auth = (OAuth2Authentication) auth;
        if (oAuth2Auth.isClientOnly())
        {
          // Null authorities are dropped before mapping and null roles after it. Collecting into
          // an ImmutableSet collapses authorities that map to the same role.
          return _authorizationContextProvider.getAuthorizationCheckContextForRoles(oAuth2Auth.getAuthorities()
              .stream()
              .filter(Objects::nonNull)
              .map(TO_ROLE)
              .filter(Objects::nonNull)
              .collect(ImmutableSet.toImmutableSet()));
        }
        else
        {
          LOG.info("The authentication {} matches neither a valid justconnect user nor an oauth client, we are returning a not logged in auth context", oAuth2Auth);
        }
      }
      else
      {
        LOG.info("The authentication {} does not contain a valid just connect and is not from an oauth client, we are returning a not logged in auth context", auth);
      }
    }
    else
    {
      LOG.info("The user {} is not logged in, we are returning a not logged in auth context", auth);
    }
    // Each branch that does not return a context ends here, so callers must handle null as "not
    // logged in".
    return null;
  }

  @CheckForNull
  private TenantId getTenantId()
  {
    Optional<TenantId> tenantId = SecurityUtils.getTenantId();

    // orElseGet defers the fallback, so the authentication lookup and the tenant service call
    // happen only when SecurityUtils has no tenant id.
    return tenantId.orElseGet(() ->
    {
      final Authentication auth = SecurityUtils.getAuthenticationOrNull();
      if (auth instanceof  RememberMeAuthenticationToken) {
        // this is a 'remember me' login where no tenant id is specified,
        // take the first tenant of the person
        PersonId personId = SecurityUtils.getNonnullUserId();
        // Takes whichever tenant id the service's collection yields first. A person without
        // tenants gets null.
        return _personTenantService.getTenantIdsForPerson(personId)
            .stream()
            .findFirst()
            .orElse(null);
      }
      return null;
    });
  }
}
