/*
 * Immutable server event carrying a single chat message, which its getter hands back unchanged.
 */
package de.braretix.onx.message.business.events;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatMessageAddedOrDeletedEvent implements ServerEvent {

	private final ChatMessage _message;

	/**
	 * The message is stored exactly as given, with no null check and no copy.
	 */
	public ChatMessageAddedOrDeletedEvent(ChatMessage message) {
		_message = message;
	}

	@Nonnull
	public ChatMessage getMessage() {
		return _message;
	}

}
