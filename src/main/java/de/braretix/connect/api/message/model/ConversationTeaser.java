/*
 * Conversation view with preview data added: the teaser chat message, its author, and a muted
 * flag. Shared conversation data goes to ApiConversation through super. This class keeps only the
 * three extra values, and each of them may be null.
 */
package de.braretix.connect.api.message.model;

import de.braretix.api.connect.message.model.Participant;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@Immutable
public class ConversationTeaser extends ApiConversation {

	private final ChatMessage _teaserChatMessage;
	private final Participant _teaserAuthor;
	/**
	 * Boxed Boolean, so it has three states: true, false, or null when "muted" was not supplied.
	 */
	private final Boolean _muted;

	/**
	 * The Java argument order interleaves teaser values with conversation values. Jackson binds by
	 * name, but Java callers must follow this order.
	 */
	public ConversationTeaser(
		@JsonProperty(value = "id", required = true) final ConversationId id,
		@JsonProperty(value = "type", required = true) final ConversationType type,
		@JsonProperty(value = "teaserAuthor", required = false) @Nullable final Participant teaserAuthor,
		@JsonProperty(value = "teaserChatMessage", required = false) @Nullable final ChatMessage teaserChatMessage,
		@JsonProperty(value = "unreadMessagesCount", required = false) @Nullable final UnreadMessagesCount unreadCount,
		@JsonProperty(value = "muted", required = false) @Nullable final Boolean muted,
		@JsonProperty(value = "title", required = false) @Nullable final String title,
		@JsonProperty(value = "participants", required = false) @Nullable final ImmutableSet<Participant> participants,
		@JsonProperty(value = "deletedParticipants", required = false) @Nullable final ImmutableSet<Participant> deletedParticipants,
		@JsonProperty(value = "userGroups", required = false) @Nullable final ImmutableSet<ApiUserGroup> userGroups,
		@JsonProperty(value = "deletedUserGroups", required = false) @Nullable final ImmutableSet<ApiUserGroup> deletedUserGroups
	) {
		// The teaser-only values teaserAuthor, teaserChatMessage and muted are skipped here and
		// stored below.
		super(id, type, unreadCount, title, participants, deletedParticipants, userGroups, deletedUserGroups);
		_teaserAuthor = teaserAuthor;
		_teaserChatMessage = teaserChatMessage;
		_muted = muted;
	}

	@CheckForNull
	public ChatMessage getTeaserChatMessage() {
		return _teaserChatMessage;
	}

	@CheckForNull
	public Participant getTeaserAuthor() {
		return _teaserAuthor;
	}

	@CheckForNull
	public Boolean getMuted() {
		return _muted;
	}

	@Override
	public String toString() {
		// super.toString() already uses the runtime class name, so the result looks like
		// "ConversationTeaser{id=..., ...}ConversationTeaser{teaserAuthor=..., ...}".
		return super.toString() + MoreObjects.toStringHelper(getClass())
			.add("teaserAuthor", _teaserAuthor)
			.add("teaserChatMessage", _teaserChatMessage)
			.add("muted", _muted)
			.toString();
	}
}
