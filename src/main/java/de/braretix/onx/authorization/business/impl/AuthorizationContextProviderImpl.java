/*
 * Builds authorization contexts for a person, for a set of roles, or for a caller who is not
 * logged in. A person's context pairs the user, tenant and locale with a person-independent
 * context that is created fresh on every call from the injected services. Before a person's
 * context is returned, the context checks access to the tenant. Without a tenant it requires the
 * tenant-management admin action, and if exactly one tenant exists it restarts with that tenant.
 * With a tenant it requires read permission on that tenant.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service("authorizationContextProvider")
public class AuthorizationContextProviderImpl implements AuthorizationContextProvider {
  @Autowired
  private PersonService _personService;
  @Autowired
  private PersonRoleService _personRoleService;
  @Autowired
  private RolesSearchService _rolesSearchService;
  @Autowired
  private ItemService _itemService;
  @Autowired
  private RolesService _rolesService;
  @Autowired
  private RightsService _rightsService;
  @Autowired
  private ConfigFileService _configFileService;
  @Autowired
  private Settings _settings;
  @Autowired
  private PermissionRequestConnector _permissionRequestConnector;
  @Autowired
  private PersonTenantService _personTenantService;
  @Autowired
  private TenantService _tenantService;
  @Autowired
  private ConfigService _configService;

  @Override
  public AuthorizationContext getAuthorizationContextForUser(final PersonId userId) {
    // If the person has several tenants, the first one in the returned collection wins. If there
    // are none, the optional is empty and the null tenant leads into the admin-check branch.
    final Optional<TenantId> tenantIdOptional = getTenantIdForPerson(userId);
    return getAuthorizationContext(userId, tenantIdOptional.orElse(null), null);
  }

  @Override
  public AuthorizationContext getAuthorizationContext(final PersonId userId,
      @Nullable final TenantId tenantId,
      @Nullable final String locale) {
    // The context is built before any check, because the checks below are run on it.
    final AuthorizationContext authorizationContext = getAuthorizationContext(userId, tenantId, locale,
        getPersonIndependentAuthorizationContext());
    if (tenantId == null) {
      // This check comes before the default-tenant lookup, so even a single-tenant setup requires
      // this admin action when the tenant is unknown.
      authorizationContext.check(StaticAction.ADMIN_MANAGE_TENANTS);
      final Optional<TenantId> defaultTenant = _tenantService.getOnlyTenant();
      if (defaultTenant.isPresent()) {
        // The recursive call gets a non-null tenant and so takes the READ branch, which means the
        // recursion stops after one level. It also builds a second, separate context.
        return getAuthorizationContext(userId, defaultTenant.get(), locale);
      }
    } else {
      authorizationContext.check(tenantId, StaticPermissionAction.READ);
    }
    // Without a tenant and without a single default tenant, the tenant-less context from the admin
    // branch is returned.
    return authorizationContext;
  }

  private AuthorizationContext getAuthorizationContext(final PersonId userId,
      @Nullable final TenantId tenantId,
      @Nullable final String locale,
      final BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext) {
    // Receives the configured default language as well as the caller's locale, which may be null.
    return new DefaultAuthorizationContext(userId, tenantId, locale, _settings.defaultLanguage(), _personService,
        _rolesSearchService, personIndependentAuthorizationContext, _permissionRequestConnector);
  }

  @Override
  public PersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext() {
    // A new instance is created on each call rather than cached, so every context built here gets
    // its own.
    return new PersonIndependentAuthorizationContextImpl(_itemService, _rolesService, _rightsService,
        _configFileService, _personRoleService);
  }

  private Optional<TenantId> getTenantIdForPerson(final PersonId personId) {
    return _personTenantService.getTenantIdsForPerson(personId).stream().findFirst();
  }

  @Override
  public AuthorizationCheckContextWithRole getAuthorizationContextForNotLoggedInUser() {
    // A caller who is not logged in is treated as having an empty role set.
    return getAuthorizationCheckContextForRoles(ImmutableSet.of());
  }

  @Override
  public AuthorizationCheckContextWithRole getAuthorizationCheckContextForRoles(
      final ImmutableSet<? extends Role> roles) {
    return new AuthorizationCheckContextWithRole(roles, getPersonIndependentAuthorizationContext(),
        _permissionRequestConnector);
  }

  @Override
  public AuthorizationCheckContextWithRole getAuthorizationCheckContextForRoles(
      final @Nullable TenantId tenantId, final ImmutableSet<? extends Role> roles) {
    // Same as the roles-only overload, but scoped to a tenant that may be null.
    return new AuthorizationCheckContextWithRole(tenantId, roles, getPersonIndependentAuthorizationContext(),
        _permissionRequestConnector);
  }
}
