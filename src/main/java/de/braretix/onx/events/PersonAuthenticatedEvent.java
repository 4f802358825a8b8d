/*
 * Carries the identifier of a person who has authenticated as a server event, with value equality
 * on that identifier so two events for the same person compare equal and hash alike.
 */
package de.braretix.onx.events;

import com.google.common.base.Objects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * This event is published when a person has authenticated.
 */
public class PersonAuthenticatedEvent implements ServerEvent {

	private final PersonId _personId;

	public PersonAuthenticatedEvent(final PersonId personId) {
		_personId = personId;
	}

	public PersonId getPersonId() {
		return _personId;
	}

	@Override
	public int hashCode() {
		// Hashing the single field keeps hashCode consistent with equals.
		return Objects.hashCode(_personId);
	}

	@Override
	public boolean equals(final Object obj) {
		// Guava's Objects.equal treats two null identifiers as equal, and the instanceof test also
		// admits subclasses.
		return obj == this || obj != null && obj instanceof PersonAuthenticatedEvent && Objects.equal(_personId, ((PersonAuthenticatedEvent) obj)._personId);
	}
}
