/*
 * Event that carries the id of a deleted conversation and sends it to the visitor's
 * conversation-delete method.
 */
package de.braretix.onx.events;

import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversationDeleteEvent extends UpdateEvent<ConversationId> {

    public ConversationDeleteEvent(final ConversationId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        // Whatever value the visitor's delete handler returns goes straight back to the caller.
        return visitor.visitConversationDelete(this);
    }

}
