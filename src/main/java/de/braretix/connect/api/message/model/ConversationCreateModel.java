/*
 * Request body for creating a conversation. It takes the participant person ids from the
 * "participantIds" property, which is required, and an optional title.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversationCreateModel {

	private final ImmutableSet<PersonId> _participants;
	private final String _title;

	/**
	 * The Java name participants maps to JSON "participantIds". A missing title stays null.
	 */
	public ConversationCreateModel(
		@JsonProperty(value = "participantIds", required = true) final ImmutableSet<PersonId> participants,
		@JsonProperty(value = "title", required = false) @Nullable final String title
	) {
		super();
		_participants = participants;
		_title = title;
	}

	@Nonnull
	public ImmutableSet<PersonId> getParticipants() {
		return _participants;
	}

	@CheckForNull
	public String getTitle() {
		return _title;
	}

	@Override
	public String toString() {
		// Prefixes Object.toString() output (class name and hash), so the class name appears
		// twice, e.g. "...ConversationCreateModel@1a2bConversationCreateModel{participants=...,
		// title=...}".
		return super.toString() + MoreObjects.toStringHelper(getClass())
			.add("participants", _participants)
			.add("title", _title)
			.toString();
	}
}
