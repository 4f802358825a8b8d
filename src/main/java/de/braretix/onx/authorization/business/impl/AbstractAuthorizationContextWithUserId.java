/*
 * Bases authorization on a logged-in user id. The current person is found by loading that id's
 * profile item, and the permission-service roles are one profile role built from the id. Item
 * checks use the inherited bulk may, and checkItems throws a PermissionDeniedException naming the
 * user for the first item that lacks an action. Subclasses supply getUserId and the
 * person-independent context.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import org.jspecify.annotations.Nullable;

abstract class AbstractAuthorizationContextWithUserId
        extends AbstractAuthorizationCheckContext
        implements AuthorizationCheckContextWithUserId {
    protected AbstractAuthorizationContextWithUserId(
            PermissionRequestConnector permissionRequestConnector) {
        // The null-user roles are NO_ROLES; identity comes from getUserId instead.
        super(permissionRequestConnector,
                BasePersonIndependentAuthorizationContext.NO_ROLES);
    }

    @Override
    public @Nullable DBPerson getCurrentPerson() {
        // Null when no profile item is found for the user id.
        return getDBPerson(getUserId());
    }

    protected final @Nullable DBPerson getDBPerson(PersonId personId) {
        // The cast assumes the item found for a profile id is a ProfileItem; any other item type
        // fails with ClassCastException.
        ProfileItem item = (ProfileItem) getItemById(personId.asProfileId());
        return item != null ? item.getPerson() : null;
    }

    @Override
    public void checkItems(Iterable<? extends Item<?>> items,
            Set<? extends Action> actions) {
        // Permissions for all items are computed once. The loop then throws for the first item
        // missing any requested action, so later items are not reported. Example: actions {READ,
        // WRITE} with only {READ} allowed on x gives forbidden {WRITE}.
        ImmutableSetMultimap<Optional<ItemId>, ? extends Action> allowed =
                may(items, actions);
        for (Item<?> item : items) {
            Optional<ItemId> id = item != null
                    ? Optional.<ItemId> of(item.getId())
                    : Optional.<ItemId> absent();
            Sets.SetView<? extends Action> forbidden =
                    Sets.difference(actions, allowed.get(id));
            if (!forbidden.isEmpty()) {
                final PersonId personId = getUserId();
                throw new PermissionDeniedException(String.format(
                        "Person %s cannot perform actions %s on item %s.",
                        personId.toString(), forbidden,
                        Identifiables.getIdFromNullable(item)));
            }
        }
    }

    @Override
    ImmutableSet<Role> getUserRoles() {
        // A single role built from the user id's raw id, so role checks never load the person
        // item.
        return ImmutableSet.of(Role.profileRole(getUserId().getId()));
    }
}
