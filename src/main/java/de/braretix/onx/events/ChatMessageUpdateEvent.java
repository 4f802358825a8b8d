/*
 * Event that carries the id of a changed chat message and sends it to a visitor's
 * visitChatMessageUpdate method.
 */
package de.braretix.onx.events;

import de.braretix.onx.message.shared.model.ChatMessageId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatMessageUpdateEvent extends UpdateEvent<ChatMessageId> {

    public ChatMessageUpdateEvent(final ChatMessageId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        // The visitor's result of type T is returned to the caller as is.
        return visitor.visitChatMessageUpdate(this);
    }

}
