/*
 * Marks a changed workstream message by its ItemId. accept routes it to visitWorkstream, so the
 * queue handler stores it as WORKSTREAM_UPDATED.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A workstream (microblog) message changed.
 */
@ParametersAreNonnullByDefault
public class MicroblogUpdateEvent extends UpdateEvent<ItemId> {

    public MicroblogUpdateEvent(final ItemId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitWorkstream(this);
    }

}
