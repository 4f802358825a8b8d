package de.braretix.onx.like.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface LikeService {

    /**
     * causes a person to like an item or not anymore depending on the given like Parameter
     * 
     * if a comment or forum message is filtered out, the like will be toggled. Otherwise, nothing
     * happens. If dislike, delete transitive upvote.
     * This method won't test if there already is a like, if we only want to have one!
     */
    void setLikeAndSubscription(ItemId likableItem, boolean like, AuthorizationCheckContextWithUserId context);

    /**
     * Reports per item whether it failed or succeeded, keyed by ItemId with a SubscriptionStatus
     * value.
     */
    @Nonnull
    FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus> setSubscriptionState(Set<? extends ItemId> items,
            SubscriptionState subscriptionState, AuthorizationCheckContextWithUserId context);

    /**
     * Unlike setSubscriptionState, this returns nothing, so callers get no per-item outcome.
     */
    void subscribeToItems(Set<? extends ItemId> items, final AuthorizationCheckContextWithUserId context);

    /**
     * Keys keep the caller's id type T. getLikesForItems does the same for Item wrappers instead
     * of ids.
     */
    @Nonnull
    <T extends ItemId> ImmutableMap<T, LikeStatus> getLikes(
            Iterable<T> itemIds, AuthorizationCheckContextWithUserId context);

    @Nonnull
    <T extends ItemId> ImmutableMap<T, LikeStatus> getLikesForItems(
            Iterable<? extends Item<? extends T>> items, AuthorizationCheckContextWithUserId context);

    /**
     * This method uses caching to deliver the like state for all comments in only one or two
     * database queries. So you can call getLike for all.
     * 
     * For now, you have to ensure yourself that the comments belong both to the posting Writers and
     * conversation. So you can't call start conversations from Writer1 along with comments from
     * Writer2
     */
    @Nonnull
    ImmutableMap<ItemId, Integer> getLikeCount(Set<? extends ItemId> items, final AuthorizationCheckContext context);

    /**
     * This method uses caching to deliver the like state for all comments in only one or two
     * database queries. So you can call getLike for all.
     * 
     * For now, you have to ensure yourself that the comments belong both to the posting Writers and
     * conversation. So you can't call start conversations from Writer1 along with comments from
     * Writer2
     */
    @Nonnull
    ImmutableMap<ItemId, SubscriptionStatus> getExplicitSubscriptionStatus(Iterable<? extends ItemId> items,
            AuthorizationCheckContextWithUserId context);

    /**
     * This method uses the target as pivot! Not the subscriber!
     * Maybe needs to be renamed?
     */
    @Nonnull
    ImmutableListMultimap<PersonId, Item<?>> getAllowedInheritedMailSubscribers(
            PersonIndependentAuthorizationContext context,
            ItemId itemId,
            @Nullable Set<PersonId> excludedPersonIds);

    /**
     * Takes a person-independent context, unlike the current-user lookups that take
     * AuthorizationCheckContextWithUserId. Keys keep the caller's id type T.
     */
    @Nonnull
    <T extends ItemId> ImmutableSetMultimap<T, PersonId> getAllowedDirectSubscribers(
            PersonIndependentAuthorizationContext context,
            Set<T> items);

    // TODO: bulk?
    int getDirectSubscribersCount(ItemId itemId);

    /**
     * Returns true, if the user is subscribed to the parent elements (conversation/forum) or
     * himself (comment/topic) It returns false, if the user didn't subscribe to the parent element,
     * but just to a father (conversation/forum) of the parent (comment/topic)
     */
    boolean isSubscribed(ItemId itemId, @Nullable PersonId personId);

    /** Returns true, if the the person subscribed to the given items */
    boolean isSubscribed(Iterable<? extends Item<?>> item, PersonId personId);

    /**
     * A token produced here is meant to be passed to unsubscribeByToken.
     */
    @Nonnull
    String generateUnsubscribeToken(ItemId itemId, PersonId personId);

    /**
     * May return null, so callers must handle a token that yields no person.
     */
    @CheckForNull
    PersonId unsubscribeByToken(String token);

    /**
     * Paged: startIndex and count pick the window of likers. The result carries that list together
     * with a count and an index.
     */
    @Nonnull
    ListAndCountAndIndex<PersonTeaserModel> getAllLikers(final ItemId item, int startIndex, int count,
            final AuthorizationCheckContextWithLocale context);

    /**
     * Returns nothing and takes a mutable SetMultimap. Any effect on the given pairs can only be
     * seen through that multimap.
     */
    void removeUnallowedSubscriptions(SetMultimap<? extends ItemId, PersonId> subscriberSetMap,
            BasePersonIndependentAuthorizationContext context);

    /**
     * Same signature as LikeWriteDataService.subscribeAndOverwriteOldSubscriptions.
     */
    void subscribeAndOverwriteOldSubscriptions(Iterable<SubscriptionWithDate> subscriptions);

}
