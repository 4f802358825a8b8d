/*
 * Event that carries the id of an updated conversation and sends it to the visitor's
 * conversation-update method.
 */
package de.braretix.onx.events;

import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversationUpdateEvent extends UpdateEvent<ConversationId> {

    public ConversationUpdateEvent(final ConversationId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        // This is double dispatch: the event's class chooses which visitor method runs.
        return visitor.visitConversationUpdate(this);
    }

}
