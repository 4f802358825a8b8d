package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * This event must be published when {@link PersonDetails#getModifyDate()} changes for any reason, including
 * {@link PersonActivatedEvent} and {@link PersonDeactivatedEvent}.
 */
public class PersonModifyDateChangedEvent implements ServerEvent {

	/**
	 * Carries no date. Listeners read the new modify date themselves, including after activation
	 * and deactivation.
	 */
	private final PersonId _personId;

	/**
	 * @param personId
	 *            the {@link PersonId} of the {@link PersonDetails}
	 */
	public PersonModifyDateChangedEvent(final PersonId personId) {
		_personId = personId;
	}

	/**
	 * @return the {@link PersonId} of the person of interest
	 */
	public PersonId getPersonId() {
		return _personId;
	}
}
