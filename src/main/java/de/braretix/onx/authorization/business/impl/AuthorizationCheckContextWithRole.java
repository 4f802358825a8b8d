/*
 * Authorization for a fixed set of roles instead of a person. There is never a current person, so
 * item checks rely on the given roles, and the same roles, converted by name, are what the
 * permission service evaluates. The context holds an optional tenant and an injected
 * person-independent context, and getContextForRoles reuses both. Item checks use the inherited
 * bulk may and report the first item that lacks an action; getTenantId fails when no tenant was
 * given.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.Creator;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import org.jspecify.annotations.Nullable;

public class AuthorizationCheckContextWithRole
        extends AbstractAuthorizationCheckContext {
    private final BasePersonIndependentAuthorizationContext _basePersonIndependentAuthorizationContext;
    /**
     * Null when built with the tenantless constructor; it is read by getTenantId, which then
     * throws, and copied by getContextForRoles.
     */
    private final @Nullable TenantId _tenantId;

    public AuthorizationCheckContextWithRole(@Nullable TenantId tenantId,
            ImmutableSet<? extends Role> roles,
            BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext,
            PermissionRequestConnector permissionRequestConnector) {
        // The roles become _rolesForNullUsers, which is what item checks use, since
        // getCurrentPerson always returns null here.
        super(permissionRequestConnector, roles);
        _tenantId = tenantId;
        _basePersonIndependentAuthorizationContext =
                personIndependentAuthorizationContext;
    }

    /**
     * Context for users that are not logged in, so without a tenant.
     */
    public AuthorizationCheckContextWithRole(ImmutableSet<? extends Role> roles,
            BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext,
            PermissionRequestConnector permissionRequestConnector) {
        this(null, roles, personIndependentAuthorizationContext, permissionRequestConnector);
    }

    @Override
    public AuthorizationCheckContext getContextForRoles(ImmutableSet<? extends Role> roles) {
        // Keeps the tenant and shares the person-independent context and connector.
        return new AuthorizationCheckContextWithRole(_tenantId, roles,
                _basePersonIndependentAuthorizationContext, _permissionRequestConnector);
    }

    @Override
    public void checkItems(Iterable<? extends Item<?>> items,
            Set<? extends Action> actions) {
        // Same scheme as the user-id context: one bulk check, then the first item missing an
        // action throws, naming the roles instead of a person. Example: actions {READ, DELETE}
        // with only {READ} allowed reports DELETE.
        ImmutableSetMultimap<Optional<ItemId>, ? extends Action> allowed =
                may(items, actions);
        for (Item<?> item : items) {
            Optional<ItemId> id = item != null
                    ? Optional.<ItemId> of(item.getId())
                    : Optional.<ItemId> absent();
            Sets.SetView<? extends Action> forbidden =
                    Sets.difference(actions, allowed.get(id));
            if (!forbidden.isEmpty()) {
                throw new PermissionDeniedException(String.format(
                        "Roles %s cannot perform actions %s on item %s.",
                        _rolesForNullUsers, forbidden, Identifiables.getIdFromNullable(item)));
            }
        }
    }

    @Override
    public BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext() {
        return _basePersonIndependentAuthorizationContext;
    }

    @Override
    protected @Nullable DBPerson getCurrentPerson() {
        // Always null, so every check in the base class passes a null person together with the
        // role set.
        return null;
    }

    @Override
    ImmutableSet<de.braretix.permission.client.model.Role> getUserRoles() {
        // Each role is converted by its Creator name into a permission role; roles sharing a name
        // collapse into one.
        return _rolesForNullUsers.stream().map(Creator::getName)
                .map(de.braretix.permission.client.model.Role::create)
                .collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public TenantId getTenantId() {
        // NotLoggedInException matches the tenantless constructor, which is for users who are not
        // logged in.
        if (_tenantId == null) {
            throw new NotLoggedInException(
                    "tenant_id not set for AuthContextWithRole");
        }
        return _tenantId;
    }
}
