/*
 * Builds an AuthorizationCheckContext from the current Spring Security authentication. resolve()
 * returns a person-based context when a user id is present, and a role-based context when the
 * authentication is a ClientAuthenticationToken, built from that token's tenant and granted
 * authorities. In every other case it logs the reason and returns null. For the person path the
 * tenant comes from SecurityUtils; for remember-me logins it falls back to the tenant stored on
 * the person.
 */
package de.braretix.api.connect.security;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.security.ClientAuthenticationToken;
import de.braretix.onx.security.SecurityUtils;

import java.util.Objects;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.RememberMeAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;

@Service
public class RestApiAuthorizationContextProvider {

  /**
   * Removes the first ROLE_ occurrence, so ROLE_ADMIN becomes ADMIN. It then prefers a static role
   * with that name and otherwise falls back to PersonRole.valueOf with the same name.
   */
  private static final Function<GrantedAuthority, Role> TO_ROLE =
      (grantedAuthority) -> {
        var roleName = grantedAuthority.getAuthority().replaceFirst("ROLE_", "");
        var role = StaticRoles.getByName(roleName);
        return role != null ? role : PersonRole.valueOf(roleName);
      };

  private static final Logger LOG = LoggerFactory.getLogger(RestApiAuthorizationContextProvider.class);

  private final AuthorizationContextProvider _authorizationContextProvider;
  private final PersonService _personService;

  @Autowired
  public RestApiAuthorizationContextProvider(AuthorizationContextProvider authorizationContextProvider, PersonService personService) {
    _authorizationContextProvider = authorizationContextProvider;
    _personService = personService;
  }

  public @Nullable AuthorizationCheckContext resolve() {
    var auth = SecurityUtils.getAuthenticationOrNull();
    // A missing or unauthenticated authentication skips both branches and ends in the null return
    // below.
    if (auth == null || !auth.isAuthenticated()) {
      LOG.info("The user {} is not logged in, we are returning a not logged in auth context", auth);
    } else {
      PersonId personId = SecurityUtils.getUserIdOrNull();
      // The tenant may be null here and is passed to the provider unchanged.
      TenantId tenantId = getTenantId();
      // A resolved user id takes precedence, so the client-token branch is reached only when no
      // user id is available.
      if (personId != null) {
        return _authorizationContextProvider.getAuthorizationContext(personId, tenantId, null);
      } else if (auth instanceof ClientAuthenticationToken clientAuthenticationToken) {
        // Null authorities and null mapped roles are both filtered out. The tenant is taken from
        // the token itself, not from getTenantId().
        return _authorizationContextProvider.getAuthorizationCheckContextForRoles(
            clientAuthenticationToken.getTenantId(),
            clientAuthenticationToken.getAuthorities().stream()
                .filter(Objects::nonNull)
                .map(TO_ROLE)
                .filter(Objects::nonNull)
                .collect(ImmutableSet.toImmutableSet()));
      } else {
        LOG.info(
            "The authentication {} does not contain a valid Just Social user and is not from an oauth client, we are returning a not logged in auth context",
            auth);
      }
    }
    return null;
  }

  /**
   * Uses the tenant from SecurityUtils when present. Only when it is absent does it inspect the
   * authentication, and it yields null for anything other than a remember-me token.
   */
  private @Nullable TenantId getTenantId() {
    return SecurityUtils.getTenantId()
        .orElseGet(
            () -> {
              var auth = SecurityUtils.getAuthenticationOrNull();

              // Remember-me logins carry no tenant, so it is taken from the person
              if (auth instanceof RememberMeAuthenticationToken) {
                var personId = SecurityUtils.getNonnullUserId();
                var person = _personService.getPersonByIdNotNull(personId);
                return person.getTenantId();
              }
              return null;
            });
  }
}
