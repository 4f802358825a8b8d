/*
 * Immutable record of one participant change in a conversation: when it happened, which
 * conversation, which user, and the kind of change. Jackson builds it through the annotated
 * constructor and ignores unknown properties.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.joda.time.DateTime;

/**
 * Represents an event about a participant being added to or removed from a conversation.
 */
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class ParticipantEvent {

	private final DateTime _eventTime;
	private final ConversationId _conversationId;
	private final String _userId;
	private final ParticipantEventType _eventType;

	/**
	 * The argument is named flag, but it binds to JSON "eventType" and is stored in _eventType.
	 */
	@JsonCreator
	public ParticipantEvent(
		@JsonProperty("eventTime") final DateTime eventTime,
		@JsonProperty("conversationId") final ConversationId conversationId,
		@JsonProperty("userId") final String userId,
		@JsonProperty("eventType") final ParticipantEventType flag
	) {
		_eventTime = eventTime;
		_conversationId = conversationId;
		_userId = userId;
		_eventType = flag;
	}

	/**
	 * The getters are final, so a subclass cannot change what they return.
	 */
	@Nonnull
	public final DateTime getEventTime() {
		return _eventTime;
	}

	@Nonnull
	public final ConversationId getConversationId() {
		return _conversationId;
	}

	@Nonnull
	public final String getUserId() {
		return _userId;
	}

	@Nonnull
	public final ParticipantEventType getEventType() {
		return _eventType;
	}

	@Override
	public String toString() {
		// The class literal keeps the label "ParticipantEvent" even for a subclass. The type is
		// printed as "flag", not as its JSON name "eventType".
		return MoreObjects.toStringHelper(ParticipantEvent.class)
			.add("eventTime", _eventTime)
			.add("conversationId", _conversationId)
			.add("userId", _userId)
			.add("flag", _eventType)
			.toString();
	}
}
