package de.braretix.onx.like.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface LikeReadDataService {

    /**
     * Takes a whole set of items, so the counts for many items come from one call.
     */
    @Nonnull
    ImmutableMap<ItemId, Integer> getLikesCount(Set<? extends ItemId> items);

    /**
     * personId may be null; the result is still never null.
     */
    @Nonnull
    ImmutableSet<ItemId> getLikesByPersonId(@Nullable PersonId personId);

    @Nonnull
    ImmutableList<SubscriptionModel> getSubscribers(Set<? extends ItemId> items);

    /**
     * Returns a plain int for a single item, unlike the bulk getLikesCount.
     */
    int getSubscribersCount(ItemId item);

    /**
     * 
     * @param entityTypes Allowed entity types for the subscription targets. Use null for no
     *            restriction.
     * @return Map from target ItemId to set of one PersonId. Never null. The set may be empty,
     *         meaning the subscription was filter out by entityType. Within the filtered entities,
     *         the non-allowed targets are also filtered out, so the inner Set doesn't contain
     *         any PersonIds that aren't allowed.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getSubscriptionsByEntityTypesAndPersonIds(
        @Nullable Set<EntityType> entityTypes, Set<PersonId> personIds, SubscriptionType subscriptionType);

    /**
     * Result maps each item to a set of likers, so a person appears at most once per item.
     */
    @Nonnull
    ImmutableSetMultimap<ItemId, PersonId> getRecentLikers(Set<? extends ItemId> commentIds);

    @Nonnull
    ImmutableSet<PersonId> getAllLikerIds(ItemId commentId);

    /**
     * @param likers This is the result of {@link #getRecentLikers(Set)} for example.
     * @return A {@link SetMultimap} with entry, for every liker, if that one has a passive
     *         subscription on (at least) one of the comments/conversations. If a specific comment
     *         has an passive subscription or its comment creation date is younger than the users
     *         first sync, usually it will be null in {@link SetMultimap} instead. This is also true
     *         if the passive subscriber is already actively subscribed.
     */
    @Nonnull
    ImmutableSetMultimap<ItemId, PersonId> hasPassiveSubscriptions(SetMultimap<ItemId, PersonId> likers);

    /**
     * Checks for any direct subscription for the person and the element or its parents/grandparents
     * (without considering inheritance!).
     */
    @CheckForNull
    SubscriptionModel getExplicitSubscription(ItemId item, PersonId person);

    /**
     * Keyed by item and person, so each pair maps to at most one SubscriptionModel. likers
     * supplies the pairs to look up, for example the result of getRecentLikers.
     */
    @Nonnull
    ImmutableTable<ItemId, PersonId, SubscriptionModel> getExplicitSubscriptions(
        SetMultimap<? extends ItemId, PersonId> likers);

    /**
     * Takes no arguments and returns nothing; the counts are refreshed as a whole, not per item.
     */
    void refreshSubscriptionsCount();
}
