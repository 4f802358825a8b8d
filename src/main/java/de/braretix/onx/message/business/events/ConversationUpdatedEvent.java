/*
 * Immutable server event describing either a newly created conversation or a change to an existing
 * one. Four static factories feed the single constructor. For a new conversation the event reports
 * its current and deleted participants and its custom title, with the updated flag false.
 * Participant, title and unspecific updates set only the fields they concern, with the flag true.
 * Null participant sets become a shared empty set and a null title becomes an absent Optional, so
 * every getter returns non-null.
 */
package de.braretix.onx.message.business.events;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ConversationUpdatedEvent implements ServerEvent {

	/**
	 * Shared empty value used in place of null participant sets, so neither participant getter
	 * ever returns null.
	 */
	private final static ImmutableSet<PersonId> EMPTY_SET = ImmutableSet.of();

	private final ConversationId _conversationId;
	private final ImmutableSet<PersonId> _addedParticipants;
	private final ImmutableSet<PersonId> _removedParticipants;
	private final Optional<String> _newTitle;
	/**
	 * False only for events built by forNewConversation, and read inverted through
	 * isNewConversation.
	 */
	private final boolean _updated;

	public ConversationUpdatedEvent(final ConversationId conversationId, @Nullable final Set<PersonId> addedParticipants, @Nullable final Set<PersonId> removedParticipants, @Nullable final String newTitle,
			final boolean updated) {
		_conversationId = conversationId;
		// copyOf takes a snapshot of the caller's set, so later changes to that set do not alter
		// the event.
		_addedParticipants = addedParticipants != null ? ImmutableSet.copyOf(addedParticipants) : EMPTY_SET;
		_removedParticipants = removedParticipants != null ? ImmutableSet.copyOf(removedParticipants) : EMPTY_SET;
		_newTitle = Optional.fromNullable(newTitle);
		_updated = updated;

	}

	@Nonnull
	public static ConversationUpdatedEvent forNewConversation(final Conversation conversation) {
		// Deleted participants are passed as removed participants here, so a new-conversation
		// event can report both added and removed persons.
		return new ConversationUpdatedEvent(conversation.getId(), conversation.getParticipants(), conversation.getDeletedParticipants(), conversation.getCustomTitle(), false);
	}

	@Nonnull
	public static ConversationUpdatedEvent forParticipantUpdate(final ConversationId conversationId, final Set<PersonId> addedParticipants, final Set<PersonId> removedParticipants) {
		return new ConversationUpdatedEvent(conversationId, addedParticipants, removedParticipants, null, true);
	}

	@Nonnull
	public static ConversationUpdatedEvent forTitleUpdate(final ConversationId conversationId, @Nullable final String newTitle) {
		return new ConversationUpdatedEvent(conversationId, null, null, newTitle, true);
	}

	@Nonnull
	public static ConversationUpdatedEvent forUnspecificUpdate(final ConversationId conversationId) {
		return new ConversationUpdatedEvent(conversationId, null, null, null, true);
	}

	@Nonnull
	public ConversationId getConversationId() {
		return _conversationId;
	}

	@Nonnull
	public ImmutableSet<PersonId> getAddedParticipants() {
		return _addedParticipants;
	}

	@Nonnull
	public ImmutableSet<PersonId> getRemovedParticipants() {
		return _removedParticipants;
	}

	@Nonnull
	public Optional<String> getNewTitle() {
		return _newTitle;
	}

	public boolean isNewConversation() {
		return !_updated;
	}

}
