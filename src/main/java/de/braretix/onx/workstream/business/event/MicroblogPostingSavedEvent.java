/*
 * Immutable event value holding a workstream message id and an author person id; both are set once
 * in the constructor and exposed through getters.
 */
package de.braretix.onx.workstream.business.event;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/** @see MicroblogPostingUpdatedEvent */
@ParametersAreNonnullByDefault
public class MicroblogPostingSavedEvent implements ServerEvent {
	private final PersonId _authorId;
	private final WorkstreamMessageId _id;

	/**
	 * The parameters come as id then author, the reverse of the field declarations. Their types
	 * differ, so the compiler rejects swapped arguments.
	 */
	public MicroblogPostingSavedEvent( //
			final WorkstreamMessageId id, //
			final PersonId authorId) {
		_id = id;
		_authorId = authorId;
	}

	@Nonnull
	public PersonId getAuthorId() {
		return _authorId;
	}

	@Nonnull
	public WorkstreamMessageId getWorkstreamMessageId() {
		return _id;
	}
}
