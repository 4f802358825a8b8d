package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The {@link AuthorizationCheckContext} is used to check, if a certain user may
 * call a certain method on a certain item.
 * <p>
 * The {@link AuthorizationCheckContext} is linked to a certain user id, so
 * calls on this context does only verify authorities on the user id.
 */
public interface AuthorizationCheckContext extends PermissionAuthContext {

    /**
     * @param item   The item (may be null, if the method has no "main" item, e.g. static methods)
     * @param action The action
     * @return if the action on the item is allowed for the user represented by the context
     */
    @CheckReturnValue
    boolean may(@Nullable Item<?> item, @Nonnull Action action);

    /**
     * @see #may(Item, Action)
     */
    @CheckReturnValue
    boolean may(@Nullable ItemId item, @Nonnull Action action);

    /**
     * Checks the action on the item. If the action is not allowed, this method will throw an exception.
     *
     * @param item
     *            The item (may be null, if the method has no "main" item, e.g. static methods)
     * @param action
     *            The action
     * @throws PermissionDeniedException
     *             if the user is not allowed to perform the action
     * @throws NotLoggedInException
     *             if the user is not logged in but the action requires login
     */
    void check(@Nullable Item<?> item, @Nonnull Action action) throws PermissionDeniedException, NotLoggedInException;

    /**
     * Set form of check(Item, Action), with the same exceptions.
     */
    void check(@Nullable Item<?> item, @Nonnull ImmutableSet<? extends Action> action) throws PermissionDeniedException, NotLoggedInException;

    /**
     * Id form of check(Item, Action), for callers that hold no loaded item.
     */
    void check(@Nullable ItemId item, @Nonnull Action action) throws PermissionDeniedException, NotLoggedInException;

    /**
     * Id and set form of check(Item, Action).
     */
    void check(@Nullable ItemId item, @Nonnull ImmutableSet<? extends Action> actions) throws PermissionDeniedException, NotLoggedInException;

    /**
     * Unlike the single-item overloads, this method declares no checked exceptions.
     */
    void check(@Nonnull Iterable<? extends ItemId> items, @Nonnull Set<? extends Action> actions);

    /**
     * Named differently from check(Iterable, Set) because both methods would erase to the same
     * signature, check(Iterable, Set), which does not compile.
     */
    void checkItems(@Nonnull Iterable<? extends Item<?>> items, @Nonnull Set<? extends Action> actions);

    /**
     * @param item    The item (may be null, if the method has no "main" item, e.g. static methods)
     * @param actions The actions
     * @return The allowed actions on the item for the authenticated user.
     * @see #may(Item, Action)
     */
    @CheckReturnValue
    @Nonnull
    ImmutableSet<Action> may(@Nullable Item<?> item, @Nonnull ImmutableSet<? extends Action> actions);

    /**
     * @param item    The item (may be null, if the method has no "main" item, e.g. static methods)
     * @param actions The actions
     * @return The allowed actions on the item for the authenticated user.
     * @see #may(Item, Action)
     */
    @CheckReturnValue
    @Nonnull
    ImmutableSet<Action> may(@Nullable ItemId item, @Nonnull ImmutableSet<? extends Action> actions);

    /**
     * Varargs form of may(Item, ImmutableSet); it gives the allowed subset of the given actions.
     */
    @CheckReturnValue
    @Nonnull
    ImmutableSet<Action> may(@Nullable Item<?> item, @Nonnull Action... actions);

    /**
     * @param action The action
     * @return if the action is allowed for the user represented by the context
     */
    @CheckReturnValue
    boolean may(@Nonnull Action action);

    /**
     * @param actions The actions
     * @return The allowed actions for the authenticated user.
     * @see #may(Action)
     */
    @CheckReturnValue
    @Nonnull
    ImmutableSet<Action> may(@Nonnull ImmutableSet<? extends Action> actions);

    /**
     * Checks the action. If the action is not allowed, this method will throw
     * an exception.
     *
     * @param action The action
     * @throws PermissionDeniedException if the user is not allowed to perform the action
     * @throws NotLoggedInException      if the user is not logged in but the action requires login
     */
    void check(@Nonnull Action action) throws PermissionDeniedException, NotLoggedInException;

    /**
     * Filters all items that are allowed with the given action.
     *
     * @return A filtered iterable containing all items that this context is
     * allowed to make the given action.
     */
    @Nonnull
    <T extends Item<?>> Iterable<T> filterAllowedItems(@Nonnull Iterable<T> items, @Nonnull Action action);

    /**
     * Filters all item ids that are allowed with the given action.
     *
     * @return A set containing all item ids that this context is
     * allowed to make the given action.
     */
    @Nonnull
    <T extends ItemId> ImmutableSet<T> filterAllowedIds(@Nonnull Iterable<T> ids, @Nonnull Action action);

    /**
     * @return The subset of the given authorities that the user has on the
     * given item.
     */
    @Nonnull
    <A extends Authority> ImmutableSet<A> hasAuthorities(@Nullable Item<?> item, @Nonnull Set<A> authorities);

    /**
     * Works like {@link #may(SetMultimap)} with the difference that it takes a
     * list of items to check instead of a multimap. The result is the
     * multimap of the allowed actions on each item. Note this
     * method uses {@link Optional} as keys since there may be results for items
     * whose id is not known.
     *
     * @param items   The items
     * @param actions The actions
     * @return The allowed actions per item.
     */
    @Nonnull
    @SuppressWarnings("checkstyle:linelength")
    <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> may(@Nonnull Iterable<? extends Item<? extends T>> items, @Nonnull Set<? extends A> actions);

    /**
     * Works like {@link #may(SetMultimap)} with the difference that it takes a
     * list of ids to check instead of a multimap. The result is the
     * multimap of the allowed actions on each item.
     *
     * @param itemIds The items
     * @param actions The actions
     * @return The allowed actions per item.
     */
    @Nonnull
    <T extends ItemId, A extends Action> ImmutableSetMultimap<Optional<T>, A> mayByIds(@Nonnull Iterable<? extends T> itemIds, @Nonnull Set<? extends A> actions);

    /**
     * Derives a context that checks against the given roles. An implementation may return itself,
     * as the allow-all context does.
     */
    @Nonnull
    AuthorizationCheckContext getContextForRoles(@Nonnull ImmutableSet<? extends Role> authorities);

    /**
     * Invalidate the context so it will refetch all authorities.
     */
    void invalidate();

    /**
     * Finds out which actions are allowed for the context.
     * <p>
     * The map keys are the items to run a check on, while the map values are the actions to check.
     *
     * @param actionsPerItem The items and all actions mapped to them.
     * @return A multimap where the keys are mapped to all allowed actions.
     */
    @Nonnull
    <T extends ItemId, A extends Action> ImmutableSetMultimap<T, A> may(@Nonnull SetMultimap<T, ? extends A> actionsPerItem);

    /**
     * The default is false. Only implementations that override it stand for a logged-in user, and
     * such implementations should also override asAuthorizationContext.
     */
    default boolean isAuthenticatedUser() {
        return false;
    }

    /**
     * The default always throws, which matches the default false of isAuthenticatedUser. A context
     * that reports true here must override this to return a real context.
     */
    default AuthorizationContext asAuthorizationContext() throws NotLoggedInException {
        throw new NotLoggedInException();
    }

    /**
     * The tenant the checks run for. The default has none and throws, like asAuthorizationContext;
     * contexts that know their tenant override it.
     */
    @Nonnull
    default TenantId getTenantId() throws NotLoggedInException {
        throw new NotLoggedInException("no tenant for this authorization context");
    }

}
