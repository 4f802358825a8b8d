/*
 * Window of chat messages around one current message, with separate lists for messages before and
 * after it. Jackson builds it through the annotated constructor.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.server.model.HasMoreList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MessagesSection {
	/**
	 * Package-private, so code in this package can read the fields directly as well as through the
	 * getters.
	 */
	final HasMoreList<ChatMessage> _messagesBefore;
	final HasMoreList<ChatMessage> _messagesAfter;
	final ChatMessage _currentMessage;

	@JsonCreator
	public MessagesSection(
		@JsonProperty("messagesBefore") final HasMoreList<ChatMessage> messagesBefore,
		@JsonProperty("messagesAfter") final HasMoreList<ChatMessage> messagesAfter,
		@JsonProperty("currentMessage") final ChatMessage currentMessage
	) {
		_messagesBefore = messagesBefore;
		_messagesAfter = messagesAfter;
		_currentMessage = currentMessage;
	}

	@Nonnull
	public HasMoreList<ChatMessage> getMessagesBefore() {
		return _messagesBefore;
	}

	@Nonnull
	public HasMoreList<ChatMessage> getMessagesAfter() {
		return _messagesAfter;
	}

	@Nonnull
	public ChatMessage getCurrentMessage() {
		return _currentMessage;
	}
}
