/*
 * Immutable API view of a conversation, built from JSON by Jackson through its annotated
 * constructor or built directly in code. Only id and type are marked required. Every other part
 * may be absent and is then stored as null, not as an empty value. Getters return the stored
 * references unchanged. ConversationTeaser extends this class and passes these same values up
 * through the constructor.
 */
package de.braretix.connect.api.message.model;

import de.braretix.api.connect.message.model.Participant;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@Immutable
public class ApiConversation {

	private final ConversationId _id;
	private final ConversationType _type;
	/**
	 * Null when the input carried no unreadMessagesCount.
	 */
	private final UnreadMessagesCount _unreadCount;
	private final String _title;
	/**
	 * Current participants, kept apart from removed ones in _deletedParticipants; either set may
	 * be null.
	 */
	private final ImmutableSet<Participant> _participants;
	private final ImmutableSet<Participant> _deletedParticipants;
	/**
	 * Active and deleted groups are held separately, matching the two id sets the converter
	 * factory loads together.
	 */
	private final ImmutableSet<ApiUserGroup> _userGroups;
	private final ImmutableSet<ApiUserGroup> _deletedUserGroups;

	/**
	 * Jackson matches arguments by property name, not by position. The constructor neither
	 * validates nor defaults any value, so a missing optional property ends up as a null field.
	 */
	public ApiConversation(
		@JsonProperty(value = "id", required = true) final ConversationId id,
		@JsonProperty(value = "type", required = true) final ConversationType type,
		@JsonProperty(value = "unreadMessagesCount", required = false) @Nullable final UnreadMessagesCount unreadCount,
		@JsonProperty(value = "title", required = false) @Nullable final String title,
		@JsonProperty(value = "participants", required = false) @Nullable final ImmutableSet<Participant> participants,
		@JsonProperty(value = "deletedParticipants", required = false) @Nullable final ImmutableSet<Participant> deletedParticipants,
		@JsonProperty(value = "userGroups", required = false) @Nullable final ImmutableSet<ApiUserGroup> userGroups,
		@JsonProperty(value = "deletedUserGroups", required = false) @Nullable final ImmutableSet<ApiUserGroup> deletedUserGroups
	) {
		super();
		_id = id;
		_type = type;
		_unreadCount = unreadCount;
		_title = title;
		_participants = participants;
		_deletedParticipants = deletedParticipants;
		_userGroups = userGroups;
		_deletedUserGroups = deletedUserGroups;
	}

	@Nonnull
	public ConversationId getId() {
		return _id;
	}

	@Nonnull
	public ConversationType getType() {
		return _type;
	}

	/**
	 * Null means the count was not supplied; it does not mean zero.
	 */
	@CheckForNull
	public UnreadMessagesCount getUnreadMessagesCount() {
		return _unreadCount;
	}

	@CheckForNull
	public String getTitle() {
		return _title;
	}

	/**
	 * Returns null, not an empty set, when participants were absent.
	 */
	@CheckForNull
	public ImmutableSet<Participant> getParticipants() {
		return _participants;
	}

	@CheckForNull
	public ImmutableSet<Participant> getDeletedParticipants() {
		return _deletedParticipants;
	}

	@CheckForNull
	public ImmutableSet<ApiUserGroup> getUserGroups() {
		return _userGroups;
	}

	@CheckForNull
	public ImmutableSet<ApiUserGroup> getDeletedUserGroups() {
		return _deletedUserGroups;
	}

	@Override
	public String toString() {
		// getClass() makes the label the runtime class name, so a ConversationTeaser prints as
		// ConversationTeaser here before adding its own fields.
		return MoreObjects.toStringHelper(getClass())
			.add("id", _id)
			.add("type", _type)
			.add("unreadMessagesCount", _unreadCount)
			.add("title", _title)
			.add("participants", _participants)
			.add("deletedParticipants", _deletedParticipants)
			.add("userGroups", _userGroups)
			.add("deletedUserGroups", _deletedUserGroups)
			.toString();
	}
}
