/*
 * Authorization context for a logged-in user that adds a static-roles query on top of the user-id
 * based context. Values are memoized in a per-instance cache through AuthorizationCache
 * subclasses, so each is computed at most once per context unless it is evicted.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

class DefaultAuthorizationContext extends DefaultAuthorizationContextWithUserId implements AuthorizationContext {

   private final RolesSearchService _rolesSearchService;

   /**
    * Non-static, so every instance binds to the enclosing context's own _cache rather than a
    * shared one.
    */
   private abstract class AuthorizationCache<T> extends ContextCache<T> {
      AuthorizationCache(@Nonnull final String method, @Nonnull final Object... params) {
         super(_cache, method, params);
      }
   }

   /**
    * Holds at most 100 entries and lives only as long as this context object.
    */
   private final Cache<ContextCache<?>, Object> _cache = CacheBuilder.newBuilder().maximumSize(100)
      .build();

   @ParametersAreNonnullByDefault
   DefaultAuthorizationContext(final PersonId uid, @Nullable final TenantId tenantId,
         @Nullable final String locale, final String defaultLocale, final PersonService personService,
         final RolesSearchService rolesSearchService,
         final BasePersonIndependentAuthorizationContext basePersonIndependentAuthorizationContext,
         final PermissionRequestConnector permissionRequestConnector) {
      super(uid, tenantId, locale, defaultLocale, basePersonIndependentAuthorizationContext,
            permissionRequestConnector);
      _rolesSearchService = rolesSearchService;
   }

   @Override
   public ImmutableSet<String> getStaticUserRolesForSearchQuery() {
      // The key is the method name with no parameters. A second call therefore finds the first
      // call's set and skips the roles search.
      return new AuthorizationCache<ImmutableSet<String>>("getStaticUserRolesForSearchQuery") {
         @Override
         protected ImmutableSet<String> loadValue() {
            return _rolesSearchService.getStaticUserRolesForSearchQuery(getUserId());
         }
      }.load();
   }

   @Override
   public AuthorizationContext asAuthorizationContext() throws NotLoggedInException {
      // Already implements AuthorizationContext, so no conversion or login check is needed.
      return this;
   }
}
