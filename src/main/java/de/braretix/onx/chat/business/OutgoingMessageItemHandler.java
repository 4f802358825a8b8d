package de.braretix.onx.chat.business;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.message.shared.model.ChatMessageId;

/**
 * The Interface used for the outgoing chat messages.
 */
public interface OutgoingMessageItemHandler
extends ItemHandler<ChatMessageId, ChatMessage> {
    // nothing but a type alias
}
