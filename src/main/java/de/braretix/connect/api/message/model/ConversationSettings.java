/*
 * One participant's muted and hidden flags for one conversation, bound by Jackson from four
 * required properties. The flags are primitives, so they are never null.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversationSettings {

	final private ConversationId _conversationId;
	final private PersonId _participantId;
	final private boolean _muted;
	final private boolean _hidden;

	/**
	 * All four properties are marked required; the constructor stores them without further checks.
	 */
	public ConversationSettings(
		@JsonProperty(value = "conversationId", required = true) final ConversationId conversationId,
		@JsonProperty(value = "participantId", required = true) final PersonId participantId,
		@JsonProperty(value = "muted", required = true) final boolean muted,
		@JsonProperty(value = "hidden", required = true) final boolean hidden
	) {
		super();
		_conversationId = conversationId;
		_participantId = participantId;
		_muted = muted;
		_hidden = hidden;
	}

	@Nonnull
	public ConversationId getConversationId() {
		return _conversationId;
	}

	@Nonnull
	public PersonId getParticipantId() {
		return _participantId;
	}

	public boolean isMuted() {
		return _muted;
	}

	public boolean isHidden() {
		return _hidden;
	}

	@Override
	public String toString() {
		// Labelled with the runtime class's simple name and prints all four values.
		return MoreObjects.toStringHelper(this)
			.add("conversationId", _conversationId)
			.add("participantId", _participantId)
			.add("muted", _muted)
			.add("hidden", _hidden)
			.toString();
	}

}
