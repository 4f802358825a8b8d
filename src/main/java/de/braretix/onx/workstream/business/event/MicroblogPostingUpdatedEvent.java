/*
 * Immutable event value holding a workstream message id, the editor's person id and a set of
 * person ids given as addedMentionedPersons. All three are fixed in the constructor and returned
 * unchanged by the getters, so the event adds a mention set next to its message and person ids.
 */
package de.braretix.onx.workstream.business.event;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/** @see MicroblogPostingSavedEvent */
@ParametersAreNonnullByDefault
public class MicroblogPostingUpdatedEvent implements ServerEvent {
	private final WorkstreamMessageId _id;
	private final ImmutableSet<PersonId> _addedMentionedPersons;
	private final PersonId _editorPersonId;

	/**
	 * The arguments arrive as id, editor, set. This differs from the field declaration order, but
	 * each one is assigned by name.
	 */
	public MicroblogPostingUpdatedEvent( //
			final WorkstreamMessageId id, //
			final PersonId editorPersonId, //
			final ImmutableSet<PersonId> addedMentionedPersons) {
		_id = id;
		_editorPersonId = editorPersonId;
		_addedMentionedPersons = addedMentionedPersons;
	}

	@Nonnull
	public WorkstreamMessageId getWorkstreamMessageId() {
		return _id;
	}

	@Nonnull
	public PersonId getEditorPersonId() {
		return _editorPersonId;
	}

	@Nonnull
	public ImmutableSet<PersonId> getAddedMentionedPersons() {
		return _addedMentionedPersons;
	}
}
