/*
 * Static helpers that read the current user and tenant from Spring Security's
 * SecurityContextHolder and convert between persons, profile ids and JustConnectUser principals.
 * User ids are looked up in a fixed order: the principal of a JWT token, then a JustConnectUser
 * principal, then JustConnectUser details. Anything else counts as not logged in. The tenant comes
 * only from a tenantId claim on a JustConnectUserAuthenticationToken. loginToTenant replaces the
 * context's authentication with a new token that carries the changed tenant.
 */
package de.braretix.onx.security;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.base.Strings;

import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;

import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SecurityUtils {

  private SecurityUtils() {
  }

  public static @Nullable Authentication getAuthenticationOrNull() {
    return SecurityContextHolder.getContext().getAuthentication();
  }

  public static @Nullable PersonId getUserIdOrNull(final @Nullable Authentication auth) {
    if (auth == null) {
      return null;
    }

    // For a JWT token the principal is read as a profile id string and converted to a person id.
    if (auth instanceof JwtAuthenticationToken token) {
      return ProfileId.parseNonnull(token.getPrincipal()).asPersonId();
    }

    Object principal = auth.getPrincipal();
    if (principal instanceof JustConnectUser) {
      return ProfileId.parseNonnull(((JustConnectUser) principal).getProfileId()).asPersonId();
    }

    // Falls back to details when the principal is not a JustConnectUser.
    Object details = auth.getDetails();
    if (details instanceof JustConnectUser) {
      return ProfileId.parseNonnull(((JustConnectUser) details).getProfileId()).asPersonId();
    }

    return null;
  }

  public static Optional<TenantId> getTenantId() {
    Authentication auth = getAuthenticationOrNull();

    if (auth == null) {
      return Optional.empty();
    }

    return parseTenantIdFromAuthentication(auth);
  }

  private static Optional<TenantId> parseTenantIdFromAuthentication(final Authentication auth) {
    if (auth instanceof JustConnectUserAuthenticationToken token) {
      // A missing claim gives empty. A present claim is turned into a string and passed to
      // TenantId.parse, whose Optional is returned unchanged; for example, a claim "t1" yields
      // TenantId.parse("t1").
      return Optional.ofNullable(token.getCustomJwtClaims().get("tenantId"))//
          .map(Object::toString)//
          .map(TenantId::parse)//
          .orElse(Optional.empty());
    } else {
      return Optional.empty();
    }
  }

  public static @Nullable JustConnectUser getJustConnectUser(final @Nullable Authentication auth) {
    if (auth == null) {
      return null;
    }

    Object principal = auth.getPrincipal();
    if (principal instanceof JustConnectUser) {
      return (JustConnectUser) principal;
    }

    Object details = auth.getDetails();
    if (details instanceof JustConnectUser) {
      return (JustConnectUser) details;
    }

    return null;
  }

  /**
   * Maps person flags to account flags: active sets both enabled and credentials-non-expired,
   * blocked means locked, and deleted means expired. A null email throws, a null password hash
   * becomes an empty string, and the tenant id stays null when the person has none.
   */
  public static JustConnectUser getJustConnectUser(final DBPerson dbPerson) {
    return new JustConnectUser(//
        dbPerson.getId().asProfileId().asString(), //
        Objects.requireNonNull(dbPerson.getEmail()), //
        Strings.nullToEmpty(dbPerson.getPasswordHash()), //
        dbPerson.isActive(), // isEnabled
        !dbPerson.isBlocked(), // isAccountNonLocked
        !dbPerson.isDeleted(), // isAccountNonExpired
        dbPerson.isActive(), // isCredentialsNonExpired
        dbPerson.getTenantId() != null ? dbPerson.getTenantId().asString() : null);
  }

  /**
   * @return {@link PersonId} or null if no user is logged in.
   */
  public static @Nullable PersonId getUserIdOrNull() {
    return getUserIdOrNull(getAuthenticationOrNull());
  }

  public static boolean isAuthenticatedUser() {
    return getUserIdOrNull() != null;
  }

  /**
   * Same lookup as getUserIdOrNull, but it throws NotLoggedInException instead of returning null.
   */
  public static PersonId getNonnullUserId() throws NotLoggedInException {
    final PersonId userId = getUserIdOrNull();
    if (userId == null) {
      throw new NotLoggedInException();
    }
    return userId;
  }

  public static PersonId getUserId(final JustConnectUser justConnectUser) {
    return ProfileId.parseNonnull(justConnectUser.getProfileId()).asPersonId();
  }

  /**
   * Changes the current user's tenant in place, then installs a new token built from the updated
   * user. Throws NullPointerException when the current authentication carries no JustConnectUser,
   * for example a JWT token.
   */
  public static void loginToTenant(final TenantId tenantId) {
    SecurityContext context = SecurityContextHolder.getContext();
    JustConnectUser justConnectUser = Objects.requireNonNull(
        getJustConnectUser(context.getAuthentication()), "no logged in user to move to a tenant");
    justConnectUser.setTenantId(tenantId.asString());
    context.setAuthentication(new JustConnectUserAuthenticationToken(justConnectUser));
  }

}
