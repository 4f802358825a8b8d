/*
 * Marks an item whose subscribers changed, keyed by ItemId. accept routes it to
 * visitSubscriberUpdate, which the queue handler maps to SUBSCRIBER_UPDATE.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The subscribers of an item changed.
 */
@ParametersAreNonnullByDefault
public class SubscriberUpdateEvent extends UpdateEvent<ItemId> {

    public SubscriberUpdateEvent(final ItemId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitSubscriberUpdate(this);
    }

}
