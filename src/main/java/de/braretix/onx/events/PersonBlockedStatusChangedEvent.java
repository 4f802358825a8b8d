package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * This event must be published when {@link PersonDetails#getBlocked} changes
 */
public class PersonBlockedStatusChangedEvent implements ServerEvent {

	/**
	 * No equals override, so two events with the same values are distinct objects.
	 */
	private final PersonId _personId;

	/**
	 * The state after the change: true when blocked, false when unblocked.
	 */
	private final boolean _blocked;

	public PersonBlockedStatusChangedEvent(final PersonId personId, final boolean blocked) {
		_personId = personId;
		_blocked = blocked;
	}

	/**
	 * @return the {@link PersonId} of the person of interest
	 */
	public PersonId getPersonId() {
		return _personId;
	}

	/**
	 * @return whether the {@link PersonDetails} is blocked
	 */
	public boolean isBlocked() {
		return _blocked;
	}
}
