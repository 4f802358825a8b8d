/*
 * Implements every check of AuthorizationCheckContext and its role checks as an unconditional
 * grant: each boolean query returns true, each set or multimap query reports all requested actions
 * or ids as allowed, and each check method returns without throwing. One shared INSTANCE is
 * exposed, and many methods are final. No state is held, so invalidate has nothing to clear and
 * getContextForRoles returns the same object. The interface defaults are not overridden, so
 * isAuthenticatedUser stays false and asAuthorizationContext and getTenantId still throw
 * NotLoggedInException.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Set;

import org.apache.kafka.common.errors.AuthorizationException;

/**
 * A {@link AuthorizationCheckContext} that allows everything.
 */
public class EverythingAllowedAuthorizationCheckContext implements AuthorizationCheckContext {

    /**
     * Shared instance; since nothing is stored, one object can serve all callers.
     */
    public static final EverythingAllowedAuthorizationCheckContext INSTANCE = new EverythingAllowedAuthorizationCheckContext();

    /**
     * Protected, so outside this package new instances come only from subclasses, which can
     * override only the non-final methods.
     */
    protected EverythingAllowedAuthorizationCheckContext() {
        // Do nothing
    }

    @Override
    public final boolean may(final Item<?> item, final Action action) {
        return true;
    }

    @Override
    public final boolean may(final ItemId itemId, final Action action) {
        return true;
    }

    /**
     * Returns without throwing; like every check here, it never raises PermissionDeniedException
     * or NotLoggedInException.
     */
    @Override
    public final void check(final Item<?> item, final Action action) {
    }

    @Override
    public void check(final Item<?> item, final ImmutableSet<? extends Action> action) {

    }

    @Override
    public final void check(final ItemId itemId, final Action action) {
    }

    @Override
    public void check(final ItemId itemId, final ImmutableSet<? extends Action> actions) {

    }

    @Override
    public void check(final Iterable<? extends ItemId> itemIds, final Set<? extends Action> actions) {

    }

    @Override
    public void checkItems(final Iterable<? extends Item<?>> items, final Set<? extends Action> actions) {

    }

    @Override
    public final ImmutableSet<Action> may(final Item<?> item, final ImmutableSet<? extends Action> actions) {
        // Copies the requested actions into a new immutable set, so all are reported as allowed;
        // duplicates collapse and a null element makes copyOf throw.
        return ImmutableSet.copyOf(actions);
    }

    @Override
    public final ImmutableSet<Action> may(final ItemId itemId, final ImmutableSet<? extends Action> actions) {
        return ImmutableSet.copyOf(actions);
    }

    @Override
    public final ImmutableSet<Action> may(final Item<?> item, final Action... actions) {
        // Varargs are copied the same way, so may(item, a, a) yields the one-element set {a}.
        return ImmutableSet.copyOf(actions);
    }

    @Override
    public final boolean may(final Action action) {
        return true;
    }

    @Override
    public final ImmutableSet<Action> may(final ImmutableSet<? extends Action> actions) {
        return ImmutableSet.copyOf(actions);
    }

    @Override
    public final void check(final Action action) {
    }

    @Override
    public final <T extends Item<?>> Iterable<T> filterAllowedItems(final Iterable<T> items, final Action action) {
        // Returns the very same iterable, neither filtered nor copied, so later changes to the
        // source show through.
        return items;
    }

    @Override
    public <T extends ItemId> ImmutableSet<T> filterAllowedIds(final Iterable<T> ids, final Action action) {
        // Unlike filterAllowedItems, this copies into an ImmutableSet, so duplicate ids collapse
        // to one.
        return ImmutableSet.copyOf(ids);
    }

    @Override
    public <A extends Authority> ImmutableSet<A> hasAuthorities(final Item<?> item, final Set<A> authorities) {
        return ImmutableSet.copyOf(authorities);
    }

    @Override
    public <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> may(
            final Iterable<? extends Item<? extends T>> items, final Set<? extends A> actions) {
        // Maps each item to its id and delegates, so the Optional keys come from mayByIds.
        return mayByIds(Iterables.transform(items, Identifiables.<T>toId()), actions);
    }

    @Override
    public <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> mayByIds(
            final Iterable<? extends T> itemIds, final Set<? extends A> actions) {
        final ImmutableSetMultimap.Builder<Optional<T>, A> result = ImmutableSetMultimap.builder();
        for (final T id : itemIds) {
            // Every id gets the full action set, and a null id becomes the key Optional.absent().
            // Example: ids [1, 2] with actions {a, b} give 1→{a, b} and 2→{a, b}; with no actions,
            // no keys appear.
            result.putAll(Optional.fromNullable(id), actions);
        }
        return result.build();
    }

    @Override
    public AuthorizationCheckContext getContextForRoles(final ImmutableSet<? extends Role> authorities) {
        // The roles are ignored and the same instance is returned, so the result still allows
        // everything.
        return this;
    }

    /**
     * Nothing is cached, so there is nothing to refetch.
     */
    @Override
    public void invalidate() {
    }

    @Override
    public <T extends ItemId, A extends Action> ImmutableSetMultimap<T, A> may(final SetMultimap<T, ? extends A> actionsPerItem) {
        // Every requested item-action pair is granted, so the result has exactly the input
        // entries.
        return ImmutableSetMultimap.copyOf(actionsPerItem);
    }

    @Override
    public boolean may(final ProfileReadRole toCheck) {
        return true;
    }

    @Override
    public boolean may(final de.braretix.permission.client.model.Role toCheck) {
        return true;
    }

    @Override
    public ImmutableSet<ProfileId> filterRoles(final ImmutableCollection<ProfileReadRole> rolesToCheck) {
        // Returns the profile ids of all given roles, deduplicated; two roles for the same profile
        // yield one id.
        return rolesToCheck.stream().map(ProfileReadRole::getProfileId).collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Declares Kafka's AuthorizationException but returns without throwing.
     */
    @Override
    public void check(final ProfileReadRole toCheck) throws AuthorizationException {
    }

    @Override
    public void check(final ImmutableCollection<ProfileReadRole> toCheck) throws AuthorizationException {
    }
}
