/*
 * Immutable event value holding a workstream message id and the set of person ids passed in as
 * mentioned. The constructor stores both, and the getters return the same instances.
 */
package de.braretix.onx.workstream.business.event;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MicroblogPostingPublishedEvent implements ServerEvent {
	private final WorkstreamMessageId _id;
	/**
	 * Because this is an ImmutableSet, callers of the getter cannot change it, and a person id
	 * passed twice appears only once.
	 */
	private final ImmutableSet<PersonId> _mentionedPersons;

	public MicroblogPostingPublishedEvent( //
			final WorkstreamMessageId id, //
			final ImmutableSet<PersonId> mentionedPersons) {
		_id = id;
		_mentionedPersons = mentionedPersons;
	}

	@Nonnull
	public WorkstreamMessageId getWorkstreamMessageId() {
		return _id;
	}

	@Nonnull
	public ImmutableSet<PersonId> getMentionedPersons() {
		return _mentionedPersons;
	}
}
