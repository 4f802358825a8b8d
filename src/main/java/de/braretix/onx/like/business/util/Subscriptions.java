/*
 * Static helper that turns a collection of subscription models into a map from each item to the
 * people subscribed to it, keeping only models in the single SUBSCRIBED state.
 */
package de.braretix.onx.like.business.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.shared.model.SubscriptionState;

import javax.annotation.Nonnull;

public final class Subscriptions
{
    private Subscriptions()
    {
    }

    @Nonnull
    @VisibleForTesting
    public static ImmutableSetMultimap<ItemId, PersonId> subscribersPerItem(
            @Nonnull final Iterable<? extends SubscriptionModel> subscribers)
    {
        // The filter matches SUBSCRIBED exactly, unlike IS_SUBSCRIBED, which tests membership in
        // SUBSCRIBED_SET. index then groups the surviving models by item id in a list multimap, so
        // duplicates are still kept at this point.
        final ImmutableListMultimap<ItemId, ? extends SubscriptionModel> multiMap = FluentIterable.from(subscribers)
                .filter(Predicates.compose(Predicates.equalTo(SubscriptionState.SUBSCRIBED), SubscriptionModel.GET_STATE))
                .index(SubscriptionModel.GET_ITEM_ID);
        // Copying into a set multimap merges repeated item/person pairs. For example, two
        // SUBSCRIBED models for item A and person P with different types yield the single entry
        // A→P. An empty input yields an empty multimap.
        return ImmutableSetMultimap.copyOf(Multimaps.transformValues(multiMap, SubscriptionModel.GET_SUBSCRIBER_ID));
    }
}
