/*
 * Holds the identity of one authenticated user: the person id, an optional tenant, the locale
 * settings and the person-independent authorization context. The locale falls back in steps, and
 * the tenant can be read either as an Optional or as a value that must be present. Role-specific
 * check contexts are built on demand from the shared person-independent context and the permission
 * connector held by the superclass.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DefaultAuthorizationContextWithUserId extends AbstractAuthorizationContextWithUserId {
   private final PersonId _userId;
   private final TenantId _tenantId;
   private final String _locale;
   private final BasePersonIndependentAuthorizationContext _basePersonIndependentAuthorizationContext;
   private final String _defaultLocale;

   /**
    * constructor.
    *
    * @param uid the UserID
    */
   DefaultAuthorizationContextWithUserId(final PersonId uid, @Nullable final TenantId tenantId, @Nullable final String locale,
         final String defaultLocale,
         final BasePersonIndependentAuthorizationContext basePersonIndependentAuthorizationContext,
         PermissionRequestConnector permissionRequestConnector) {
      // The superclass keeps the connector, which getContextForRoles later reads as
      // _permissionRequestConnector.
      super(permissionRequestConnector);
      _userId = uid;
      _tenantId = tenantId;
      _locale = locale;
      _defaultLocale = defaultLocale;
      _basePersonIndependentAuthorizationContext = basePersonIndependentAuthorizationContext;
   }

   @Override
   public final String getLocale() {
      // The locale is chosen in order: explicit locale, then the current person's language id,
      // then the default. For example, with a null locale and a person whose language id is "de",
      // the result is "de".
      if (_locale != null) {
         return _locale;
      }
      final DBPerson currentPerson = getCurrentPerson();
      // The person lookup may yield null, in which case the default locale is used.
      if (currentPerson != null) {
         final String languageId = currentPerson.getLanguageId();
         if (languageId != null) {
            return languageId;
         }
      }

      return _defaultLocale;
   }

   @Override
   public final PersonId getUserId() {
      return _userId;
   }

   @Override
   public TenantId getTenantId() {
      // A context without a tenant throws NotLoggedInException here; getOptionalTenantId lets
      // callers check first.
      return getOptionalTenantId()
            .orElseThrow(() -> new NotLoggedInException(String.format("user %s is not logged in to a tenant", _userId)));
   }

   @Override
   public Optional<TenantId> getOptionalTenantId() {
      return Optional.ofNullable(_tenantId);
   }

   @Override
   public BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext() {
      return _basePersonIndependentAuthorizationContext;
   }

   @Override
   public AuthorizationCheckContext getContextForRoles(final ImmutableSet<? extends Role> roles) {
      // Each call builds a new check context for the given roles; nothing is cached.
      return new AuthorizationCheckContextWithRole(roles, _basePersonIndependentAuthorizationContext, _permissionRequestConnector);
   }

   @Override
   public boolean isAuthenticatedUser() {
      // Always true for this class, because a user id is always present.
      return true;
   }
}
