package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * How many messages of one conversation one participant has not read yet, and when the participant
 * last read it.
 */
@ParametersAreNonnullByDefault
public class UnreadMessagesCount {

	final private ProfileId _participantId;
	final private ConversationId _conversationId;
	final private DateTime _readDate;
	final private int _unreadCount;

	public UnreadMessagesCount(
		@JsonProperty(value = "participantId", required = true) final ProfileId participantId,
		@JsonProperty(value = "conversationId", required = true) final ConversationId conversationId,
		@JsonProperty(value = "readDate", required = false) @Nullable final DateTime readDate,
		@JsonProperty(value = "unreadCount", required = true) final int unreadCount
	) {
		_participantId = participantId;
		_conversationId = conversationId;
		_readDate = readDate;
		_unreadCount = unreadCount;
	}

	@Nonnull
	public ProfileId getParticipantId() {
		return _participantId;
	}

	@Nonnull
	public ConversationId getConversationId() {
		return _conversationId;
	}

	@CheckForNull
	public DateTime getReadDate() {
		return _readDate;
	}

	public int getUnreadCount() {
		return _unreadCount;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())
			.add("participantId", _participantId)
			.add("conversationId", _conversationId)
			.add("readDate", _readDate)
			.add("unreadCount", _unreadCount)
			.toString();
	}
}
