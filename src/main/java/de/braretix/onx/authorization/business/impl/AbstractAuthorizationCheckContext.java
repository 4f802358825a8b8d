/*
 * Runs the authorization checks for one caller, built on a person-independent context and a
 * permission-service connector. Every item-based may and check overload ends up in the bulk
 * may(Iterable, Set). That method hands the items, the current person and the null-user roles to
 * the person-independent context, then regroups the allowed keys by optional item id; ids are
 * first turned into items through the same context. The role-based checks skip items and send
 * permission roles, together with getUserRoles(), to the connector. Subclasses supply the current
 * person, the user roles, checkItems and the person-independent context.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.NotAllowed;
import de.braretix.onx.authorization.business.NotFound;
import de.braretix.onx.authorization.business.PermissionRole;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContextProvider;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * Most public overloads are final, so subclasses change behaviour through the abstract hooks,
 * checkItems and the few non-final overloads such as may(SetMultimap) and the role methods.
 */
abstract class AbstractAuthorizationCheckContext
        implements
            AuthorizationCheckContext,
            PersonIndependentAuthorizationContextProvider {
    /**
     * Roles handed to the person-independent context by the bulk may(Iterable, Set) and by
     * hasAuthorities, next to the current person, which may be null.
     */
    protected final ImmutableSet<? extends Role> _rolesForNullUsers;

    /**
     * Connector to the permission service; in this class only the role-based methods use it, never
     * the item checks.
     */
    protected final PermissionRequestConnector _permissionRequestConnector;

    protected AbstractAuthorizationCheckContext(
            PermissionRequestConnector permissionRequestConnector,
            ImmutableSet<? extends Role> rolesForNullUsers) {
        _permissionRequestConnector = permissionRequestConnector;
        _rolesForNullUsers = rolesForNullUsers;
    }

    /**
     * The varargs actions are copied into a set, so duplicates collapse before the single-item
     * check.
     */
    @Override
    public final ImmutableSet<Action> may(@Nullable Item<?> item,
            Action... actions) {
        return may(item, ImmutableSet.copyOf(actions));
    }

    /**
     * The action-only overloads check with a null item, that is, against no particular item.
     */
    @Override
    public final boolean may(Action action) {
        return may((Item<?>) null, action);
    }

    @Override
    public final ImmutableSet<Action> may(
            ImmutableSet<? extends Action> actions) {
        return may((Item<?>) null, actions);
    }

    @Override
    public final void check(Action action) {
        check((Item<?>) null, action);
    }

    /**
     * Authorization is computed once, eagerly, for all items. The returned Iterable is a lazy
     * filtered view over the same items: it keeps the caller's order and re-reads the items on
     * each iteration, while the permissions stay as computed here.
     */
    @Override
    public final <T extends Item<?>> Iterable<T> filterAllowedItems(
            Iterable<T> items, final Action action) {
        ImmutableSetMultimap<Optional<ItemId>, Action> result =
                may(items, ImmutableSet.of(action));
        return Iterables.filter(items, new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                // An item passes only if its id key got the action; a missing key yields an empty
                // set, so the item is dropped.
                return result.get(Identifiables.optionalIdOf(input)).contains(action);
            }
        });
    }

    @Override
    public final <T extends ItemId> ImmutableSet<T> filterAllowedIds(
            Iterable<T> itemIds, final Action action) {
        // Ids are resolved to items first; an id the person-independent context does not return
        // gets no entry and is filtered out.
        ImmutableSetMultimap<Optional<T>, Action> result =
                may(getItems(itemIds), ImmutableSet.of(action));
        return ImmutableSet
                .copyOf(Iterables.filter(itemIds, new Predicate<T>() {
                    @Override
                    public boolean apply(T input) {
                        // Optional.fromNullable turns a null id into absent, so a null id is
                        // matched against the absent key.
                        return result.get(Optional.fromNullable(input))
                                .contains(action);
                    }
                }));
    }

    /**
     * Resolves all ids in one lookup; the items come in the lookup map's value order, not the
     * input order. A mutable LinkedList is used because a null element may be appended, and
     * immutable Guava collections reject nulls.
     */
    private <T extends ItemId> LinkedList<Item<? extends T>> getItems(
            Iterable<T> itemIds) {
        LinkedList<Item<? extends T>> items = Lists.newLinkedList(
                getPersonIndependentAuthorizationContext()
                        .<T> getItemsByIds(itemIds).values());
        // also the "no item" value
        if (Iterables.contains(itemIds, null)) {
            // Without this, a null id would resolve to nothing: filterAllowedIds could never keep
            // it and checkItems would never check it.
            items.add(null);
        }
        return items;
    }

    /**
     * Gives null both for a null id and for an id the lookup does not return.
     */
    protected final @Nullable Item<?> getItemById(@Nullable ItemId itemId) {
        return itemId != null
                ? getPersonIndependentAuthorizationContext()
                        .getItemsByIds(ImmutableSet.of(itemId)).get(itemId)
                : null;
    }

    @Override
    public final boolean may(@Nullable ItemId itemId, Action action) {
        return may(getItemById(itemId), action);
    }

    @Override
    public final void check(@Nullable ItemId itemId, Action action) {
        check(getItemById(itemId), action);
    }

    @Override
    public void check(@Nullable ItemId itemId,
            ImmutableSet<? extends Action> actions) {
        check(getItemById(itemId), actions);
    }

    @Override
    public final void check(@Nullable Item<?> item, Action action) {
        check(item, ImmutableSet.of(action));
    }

    @Override
    public final void check(@Nullable Item<?> item,
            ImmutableSet<? extends Action> actions) {
        checkItems(Collections.<Item<?>> singleton(item), actions);
    }

    @Override
    public final void check(Iterable<? extends ItemId> itemIds,
            Set<? extends Action> actions) {
        checkItems(getItems(itemIds), actions);
    }

    @Override
    public final ImmutableSet<Action> may(@Nullable ItemId itemId,
            ImmutableSet<? extends Action> actions) {
        return may(getItemById(itemId), actions);
    }

    @Override
    public final boolean may(@Nullable Item<?> item, Action action) {
        return may(item, ImmutableSet.of(action)).contains(action);
    }

    @Override
    public final ImmutableSet<Action> may(@Nullable Item<?> item,
            ImmutableSet<? extends Action> actions) {
        // The item is wrapped in a singleton, which accepts null, and only that item's key is read
        // back; the explicit type arguments fix T to ItemId so the key type matches. An item with
        // nothing allowed yields an empty set.
        return this.<ItemId, Action> may(Collections.<Item<?>> singleton(item), actions)
                .get(Identifiables.optionalIdOf(item));
    }

    @Override
    public final <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> may(
            Iterable<? extends Item<? extends T>> items,
            Set<? extends A> actions) {
        // Empty actions or empty items return an empty multimap without calling the
        // person-independent context.
        if (Iterables.isEmpty(actions) || Iterables.isEmpty(items)) {
            return ImmutableSetMultimap.of();
        }
        // The current person is passed even when null, wrapped in a singleton, together with
        // _rolesForNullUsers.
        ImmutableSet<AuthorizationKey<Item<? extends T>, A>> authorizationResult =
                getPersonIndependentAuthorizationContext().may(items,
                        Collections.singleton(getCurrentPerson()), actions,
                        _rolesForNullUsers);
        ImmutableSetMultimap.Builder<Optional<T>, A> result =
                ImmutableSetMultimap.builder();
        // Each returned key is one allowed (item, action) pair; regrouping by optional id merges
        // the pairs of one item. Example: (i1, READ), (i1, WRITE), (i2, READ) give {i1: [READ,
        // WRITE], i2: [READ]}; denied pairs are simply absent.
        for (AuthorizationKey<Item<? extends T>, A> authorizationKey : authorizationResult) {
            result.put(Identifiables.optionalIdOf(authorizationKey.getItem()),
                    authorizationKey.getAdditional());
        }
        return result.build();
    }

    /**
     * Unlike the bulk may above, this builds the keys itself, does not pass _rolesForNullUsers,
     * and drops ids that do not resolve to items. Example: {a: [READ, WRITE], b: [READ]}, with b
     * unknown and only READ allowed on a, yields {a: [READ]}.
     */
    @Override
    public <T extends ItemId, A extends Action> ImmutableSetMultimap<T, A> may(
            final SetMultimap<T, ? extends A> actionsPerItem) {
        ImmutableMap<T, Item<? extends T>> items =
                getPersonIndependentAuthorizationContext()
                        .getItemsByIds(actionsPerItem.keySet());
        ImmutableSet.Builder<AuthorizationKey<Item<? extends T>, A>> authorizationKeyBuilder =
                ImmutableSet.builder();
        final DBPerson currentPerson = getCurrentPerson();
        for (Item<? extends T> item : items.values()) {
            // Actions are looked up by item.getId(), so that id must equal the requested key or
            // the item's actions are not found.
            for (A action : actionsPerItem.get(item.getId())) {
                authorizationKeyBuilder
                        .add(new AuthorizationKey<>(item, currentPerson, action));
            }
        }
        ImmutableSet<AuthorizationKey<Item<? extends T>, A>> allowed =
                getPersonIndependentAuthorizationContext()
                        .may(authorizationKeyBuilder.build());
        ImmutableSetMultimap.Builder<T, A> result =
                ImmutableSetMultimap.builder();
        for (AuthorizationKey<Item<? extends T>, A> key : allowed) {
            final Item<? extends T> item = key.getItem();
            // Keys without an item have no id to report and are skipped.
            if (item != null) {
                result.put(item.getId(), key.getAdditional());
            }
        }
        return result.build();
    }

    /**
     * Null when there is no person; the methods above pass it on unchanged.
     */
    protected abstract @Nullable DBPerson getCurrentPerson();

    @Override
    public final <A extends Authority> ImmutableSet<A> hasAuthorities(
            @Nullable Item<?> item, final Set<A> authorities) {
        return getPersonIndependentAuthorizationContext().hasAuthorities(item,
                getCurrentPerson(), _rolesForNullUsers, authorities);
    }

    @Override
    public final <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> mayByIds(
            Iterable<? extends T> itemIds, Set<? extends A> actions) {
        return may(getPersonIndependentAuthorizationContext()
                .getItemsByIds(itemIds).values(), actions);
    }

    @Override
    public final void invalidate() {
        getPersonIndependentAuthorizationContext().invalidate();
    }

    @Override
    public boolean may(ProfileReadRole toCheck) {
        return may(toCheck.asPermissionRole());
    }

    @Override
    public boolean may(de.braretix.permission.client.model.Role toCheck) {
        // has gives null when the connector reports nothing for the role; null is not OK, so the
        // result is false.
        return has(toCheck) == AuthorizationResult.OK;
    }

    @Override
    public void check(ImmutableCollection<ProfileReadRole> toCheck)
            throws PermissionDeniedException {
        check(toCheck.stream().map(PermissionRole::asPermissionRole)
                .collect(ImmutableSet.toImmutableSet()));
    }

    @Override
    public void check(ProfileReadRole toCheck)
            throws PermissionDeniedException {
        check(toCheck.asPermissionRole());
    }

    /**
     * Returns the profile ids whose roles the connector allows for the user roles. Each distinct
     * read role is mapped from its permission role to its profile id; toImmutableMap throws
     * IllegalArgumentException if two distinct read roles give the same permission role.
     */
    @Override
    public ImmutableSet<ProfileId> filterRoles(
            ImmutableCollection<ProfileReadRole> rolesToCheck) {

        // convert ProfileRole into PermissionRole but keep information to
        // convert it back

        Map<de.braretix.permission.client.model.Role, ProfileId> permissionRolesToProfileMapping = ImmutableSet
                .copyOf(rolesToCheck).stream()
                .collect(ImmutableMap.toImmutableMap(
                        PermissionRole::asPermissionRole,
                        ProfileReadRole::getProfileId));

        ImmutableSet<de.braretix.permission.client.model.Role> allowed = _permissionRequestConnector.filterRoles(
                permissionRolesToProfileMapping.keySet(), getUserRoles());

        // Allowed roles are mapped back to profile ids; a role the connector returns that was not
        // asked for maps to null and is dropped.
        return allowed.stream().map(permissionRolesToProfileMapping::get)
                .filter(Objects::nonNull).collect(ImmutableSet.toImmutableSet());
    }

    /**
     * The caller's roles as the permission service sees them, sent with every role request.
     */
    abstract ImmutableSet<de.braretix.permission.client.model.Role> getUserRoles();

    /**
     * One connector call for the whole set of roles. A missing entry in the result counts as
     * NOT_FOUND in check and as not OK in may.
     */
    private ImmutableMap<de.braretix.permission.client.model.Role, AuthorizationResult> has(
            Set<de.braretix.permission.client.model.Role> toCheck) {
        return _permissionRequestConnector.hasRoles(toCheck, getUserRoles());
    }

    private @Nullable AuthorizationResult has(de.braretix.permission.client.model.Role toCheck) {
        return has(ImmutableSet.of(toCheck)).get(toCheck);
    }

    private void check(de.braretix.permission.client.model.Role toCheck) throws PermissionDeniedException {
        check(ImmutableSet.of(toCheck));
    }

    /**
     * Not-found roles win: if any role is NOT_FOUND or missing from the result, NotFound is thrown
     * with all of them and denials are not reported. Otherwise NotAllowed lists every NOT_ALLOWED
     * role, and any other result passes. Example: {r1, r2} with result {r1: NOT_ALLOWED} throws
     * NotFound({r2}).
     */
    private void check(Set<de.braretix.permission.client.model.Role> toCheck) throws PermissionDeniedException {
        var result = has(toCheck);

        var notFound = toCheck.stream().filter(role -> AuthorizationResult.NOT_FOUND.equals(result
                .getOrDefault(role, AuthorizationResult.NOT_FOUND))).collect(ImmutableSet
                        .<de.braretix.permission.client.model.Role> toImmutableSet());
        if (!notFound.isEmpty()) {
            throw new NotFound(notFound);
        }

        // A plain get is enough here, because missing roles were already thrown as not found
        // above.
        var notAllowed = toCheck.stream()
                .filter(role -> AuthorizationResult.NOT_ALLOWED.equals(result.get(role)))
                .collect(ImmutableSet.<de.braretix.permission.client.model.Role> toImmutableSet());
        if (!notAllowed.isEmpty()) {
            throw new NotAllowed(notAllowed);
        }
    }

}
