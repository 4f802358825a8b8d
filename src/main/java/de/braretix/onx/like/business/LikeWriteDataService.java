package de.braretix.onx.like.business;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Takes no authorization context anywhere, so no method here can check permissions itself.
 * Filtering has to happen before the call, for example with
 * LikeService.removeUnallowedSubscriptions.
 */
@ParametersAreNonnullByDefault
public interface LikeWriteDataService {

    /** Implementation hint: No permission checks are done, so the resulting subscriptions can
     * belong to persons that aren't allowed for those items. */
    void setSubscriptionStateAndType(SetMultimap<? extends ItemId, PersonId> subscriptions, SubscriptionState state,
            SubscriptionType type, boolean forceTypeUpdate);

    /** This method only changes subscriptions with the same state as the given one, implicit NONE
     * subscriptions are ignored. */
    void setSubscriptionWhenTypeDiffers(SetMultimap<? extends ItemId, PersonId> subscriptions,
            SubscriptionState state, SubscriptionType type);

    /**
     * This method deletes comments, subscriptions, likes
     */
    @Nonnull
    DeleteTransactionCallback deleteAllForItem(ItemId itemId);

    /**
     * like and unlike handle one item and one person per call; there is no bulk form.
     */
    void like(ItemId itemId, PersonId personId);

    void unlike(ItemId itemId, PersonId personId);

    /**
     * Takes an Iterable, so the subscriptions can come from any source without being copied into a
     * set first.
     */
    void subscribeAndOverwriteOldSubscriptions(Iterable<SubscriptionWithDate> subscriptions);
}
