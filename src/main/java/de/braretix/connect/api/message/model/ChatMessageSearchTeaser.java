/*
 * One hit in a chat message search. It carries the message's id, conversation, creation time,
 * sender, type, plain text and highlighted fragments. It has no Jackson creator annotations, so
 * instances are built in code, for example to fill MessageSearchResult.
 */
package de.braretix.connect.api.message.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ChatMessageSearchTeaser {

	private final ChatMessageId _id;
	private final ConversationId _conversationId;
	private final DateTime _createDate;
	private final ProfileId _sentFrom;
	private final String _message;
	/**
	 * The highlighted fragments are stored apart from _message, so the list can be present even
	 * when the plain text is null.
	 */
	private final ImmutableList<String> _messageHighlighted;
	private final ChatMessageType _type;

	/**
	 * All references are stored as given. Only message is declared nullable, and nothing checks
	 * the others.
	 */
	public ChatMessageSearchTeaser(
		final ChatMessageId id,
		final ConversationId conversationId,
		final DateTime createDate,
		final ProfileId sentFrom,
		@Nullable final String message,
		final ImmutableList<String> messageHighlighted,
		final ChatMessageType type
	) {
		_id = id;
		_conversationId = conversationId;
		_createDate = createDate;
		_sentFrom = sentFrom;
		_message = message;
		_messageHighlighted = messageHighlighted;
		_type = type;
	}

	@Nonnull
	public ChatMessageId getId() {
		return _id;
	}

	@Nonnull
	public ConversationId getConversationId() {
		return _conversationId;
	}

	@Nonnull
	public DateTime getCreateDate() {
		return _createDate;
	}

	@Nonnull
	public ProfileId getSentFrom() {
		return _sentFrom;
	}

	@Nonnull
	public ChatMessageType getType() {
		return _type;
	}

	/**
	 * The only getter that may return null, matching the nullable message argument.
	 */
	@CheckForNull
	public String getMessage() {
		return _message;
	}

	@Nonnull
	public ImmutableList<String> getMessageHighlighted() {
		return _messageHighlighted;
	}
}
