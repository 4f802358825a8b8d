package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This is a context that can be used for all persons. It is generic and does not depend on a user. But
 * it allows to do specific checks for a person and an item.
 */
@ParametersAreNonnullByDefault
public interface BasePersonIndependentAuthorizationContext {

    /**
     * Empty and immutable, and shared by all callers. AuthorizationKey uses it as the default
     * roles when none are given. It is typed ImmutableSet<Role>, so it fits every ImmutableSet<?
     * extends Role> parameter.
     */
    public static final ImmutableSet<Role> NO_ROLES = ImmutableSet.of();

    /**
     * @return All items that are linked to the given ids.
     */
    @Nonnull
    <T extends ItemId> ImmutableMap<T, Item<? extends T>> getItemsByIds(final Iterable<? extends T> itemIds);

    /**
     * @param item         The item.
     * @param person       The person.
     * @param defaultRoles The default roles.
     * @param authorities  The authorities.
     * @return The subset of the given authorities that the person has on the
     * given item.
     */
    @Nonnull
    <A extends Authority> ImmutableSet<A> hasAuthorities(@Nullable Item<?> item,
                                                         @Nullable DBPerson person, ImmutableSet<? extends Role> defaultRoles, Set<A> authorities);

    /**
     * @param items   The items.
     * @param persons The persons.
     * @param actions The actions for the persons.
     * @param roles   The roles.
     * @return The allowed action keys.
     */
    @Nonnull
    <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(Iterable<? extends I> items,
                                                                                   Iterable<DBPerson> persons, Iterable<? extends A> actions, ImmutableSet<? extends Role> roles);

    /**
     * @param keys The keys to check.
     * @return All keys that are allowed.
     */
    @Nonnull
    <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(Set<AuthorizationKey<I, A>> keys);

    /**
     * Groups person ids to not allowed and allowed persons for the given action on the item.
     *
     * @param item   The item.
     * @param action The action.
     * @param in     The persons to check.
     * @return Persons grouped by the allowed and not allowed flag.
     */
    @Nonnull
    ImmutableSetMultimap<Boolean, PersonId> groupByAllowed(ItemId item, Action action, Iterable<PersonId> in);

    /**
     * Invalidate the context so it will refetch all authorities.
     */
    void invalidate();
}
