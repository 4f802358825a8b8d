package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * An event that is fired when a person is blocked shortly after being registered on the platform.
 */
public class PersonBlockedAfterRegistrationEvent implements ServerEvent {

    /**
     * The event's only state; final, so it is fixed once constructed.
     */
    private final PersonId _personId;

    public PersonBlockedAfterRegistrationEvent(final PersonId personId) {
        _personId = personId;
    }

    /**
     * Returns the id of the person that was blocked
     */
    public PersonId getPersonId() {
        return _personId;
    }
}
