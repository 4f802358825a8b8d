/*
 * Persistence contract for likes and subscriptions. It covers counting and listing likes, adding
 * and removing a like, reading subscriptions by item or by item/person pair, and bulk updating or
 * inserting subscriptions. The update methods return the pairs that have no stored row, and
 * insertSubscriptions takes the same multimap shape, so callers can pass that result straight on.
 * All results are immutable Guava collections.
 */
package de.braretix.onx.like.integration.persistence;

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
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface LikeDAO
{
    /**
     * In IbatisLikeDAO every requested id appears in the result, with 0 for items that have no
     * likes.
     */
    @Nonnull
    ImmutableMap<ItemId, Integer> getLikesCount(Set<? extends ItemId> itemIds);

    /**
     * Yields an empty set when the person has liked nothing.
     */
    @Nonnull
    ImmutableSet<ItemId> getLikesByPersonId(PersonId id);

    /**
     * IbatisLikeDAO inserts the like and refreshes the item's recent likers in one transaction;
     * unlike does the same with a delete.
     */
    void like(ItemId id, PersonId liker);

    void unlike(ItemId id, PersonId unliker);

    /**
     * Each row is returned as a SubscriptionModel carrying item, subscriber, state and type.
     */
    @Nonnull
    ImmutableList<SubscriptionModel> getSubscribers(Set<? extends ItemId> items);

    /**
     * The IbatisLikeDAO query receives SUBSCRIBED_SET as its states parameter.
     */
    int getSubscribersCount(ItemId id);

    void deleteAllForItem(ItemId id);

    @Nonnull
    ImmutableSetMultimap<ItemId, PersonId> getRecentLikers(Set<? extends ItemId> items);

    @Nonnull
    ImmutableSet<PersonId> getAllLikerIds(ItemId id);

    /**
     * Looks up the given item/person pairs. Pairs without a stored subscription have no cell in
     * the returned table.
     */
    @Nonnull
    ImmutableTable<ItemId, PersonId, SubscriptionModel> getExplicitSubscriptions(
            SetMultimap<? extends ItemId, PersonId> entries);

    /**
     * Find subscriptions with given type and persons for items belonging to given entity types
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getSubscriptionsByEntityTypesAndPersonIds(
            @Nullable Set<EntityType> entityTypes, Set<PersonId> personIds, SubscriptionType type);
    /**
     * Applies state and type to the given pairs, then returns the pairs for which no stored
     * subscription was found afterwards.
     */
    @Nonnull
    ImmutableSetMultimap<ItemId, PersonId> updateSubscriptions(SetMultimap<? extends ItemId, PersonId> entries,
                                                               SubscriptionState state, SubscriptionType type);

    /**
     * Has the same return contract as updateSubscriptions: the pairs without a stored
     * subscription.
     */
    @Nonnull
    ImmutableSetMultimap<ItemId, PersonId> updateSubscriptionWhenTypeDiffers(SetMultimap<? extends ItemId, PersonId> entries,
                                                                             SubscriptionState state, SubscriptionType type);

    /**
     * Sets only the state and the modification time; no type is passed. Returns the pairs without
     * a stored row.
     */
    @Nonnull
    ImmutableSetMultimap<ItemId, PersonId> updateSubscriptions(SetMultimap<? extends ItemId, PersonId> entries,
                                                               SubscriptionState state);

    /**
     * Creates one subscription per item/person pair, all with the same state, type and timestamps.
     */
    void insertSubscriptions(SetMultimap<? extends ItemId, PersonId> entries, SubscriptionState state,
                             SubscriptionType type);

    /**
     * Here the multimap maps each item to a subscription type, and every row gets the one given
     * person as subscriber.
     */
    void insertSubscriptionsForPerson(SetMultimap<? extends ItemId, SubscriptionType> entries,
                                      SubscriptionState state, PersonId personId);

    /**
     * IbatisLikeDAO runs all inserts first, then all updates, in one batch.
     */
    void subscribeAndOverwriteOldSubscriptions(Iterable<SubscriptionWithDate> subscriptions);

}
