/*
 * Holds one subscription as a subscriber, an item and the time it was made, all fixed at
 * construction, with no setters. The values are also passed to the superclass constructor.
 */
package de.braretix.onx.like.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class SubscriptionWithDate extends AbstractImmutableEqualsObject
{
    private final PersonId _subscriberId;

    private final ItemId _itemId;

    private final DateTime _subscriptionDate;

    public SubscriptionWithDate(
        final PersonId subscriberId,
        final ItemId itemId,
        final DateTime subscriptionDate)
    {
        // The same three values go to the superclass constructor before they are stored here. If a
        // field is added, it should be added to both lists.
        super(subscriberId, itemId, subscriptionDate);
        _subscriberId = subscriberId;
        _itemId = itemId;
        _subscriptionDate = subscriptionDate;
    }

    /** The person who subscribed to an entity. */
    @Nonnull
    public PersonId getSubscriberId()
    {
        return _subscriberId;
    }

    /** The entity an action was subscribed to. */
    @Nonnull
    public ItemId getItemId()
    {
        return _itemId;
    }

    /**
     * Wann der Zeitstempel kommt (das Datum der Subscription)
     */
    @Nonnull
    public DateTime getSubscriptionDate()
    {
        // Joda DateTime is immutable, so the stored instance is returned as is and callers cannot
        // change this object through it.
        return _subscriptionDate;
    }

    /**
     * Lists all three fields, so two instances that print the same carry the same subscriber, item
     * and date strings.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("subscriberId", _subscriberId)
            .add("itemId", _itemId)
            .add("subscriptionDate", _subscriptionDate)
            .toString();
    }
}
