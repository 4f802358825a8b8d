/*
 * Immutable server event carrying only the id of a conversation, so listeners receive no
 * conversation data beyond that id.
 */
package de.braretix.onx.message.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ConversationDeletedEvent implements ServerEvent {

	private final ConversationId _conversationId;

	/**
	 * Stores the id as passed; its nullness is declared by annotation only and is not checked
	 * here.
	 */
	public ConversationDeletedEvent(ConversationId conversationId) {
		_conversationId = conversationId;
	}

	@Nonnull
	public ConversationId getConversationId() {
		return _conversationId;
	}
}
