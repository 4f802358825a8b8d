package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * This event must be published when a {@link PersonDetails} is activated
 */
public class PersonActivatedEvent implements ServerEvent {

	/**
	 * Carries only the person id. Listeners read the person's state themselves.
	 */
	private final PersonId _personId;

	public PersonActivatedEvent(final PersonId personId) {
		_personId = personId;
	}

	/**
	 * @return the {@link PersonId} of the {@link PersonDetails} that was
	 *         activated
	 */
	public PersonId getPersonId() {
		return _personId;
	}
}
