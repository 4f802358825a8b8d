package de.braretix.onx.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * This event must be published when a {@link PersonDetails} is deactivated or deleted
 */
public class PersonDeactivatedOrDeletedEvent implements ServerEvent {

    private final PersonId _personId;

    /**
     * The constructor is public, so this base type can also be published directly, not only
     * through its two subclasses.
     */
    public PersonDeactivatedOrDeletedEvent(final PersonId personId) {
        _personId = personId;
    }

    /**
     * @return the {@link PersonId} of the {@link PersonDetails} that was deactivated or deleted
     */
    public PersonId getPersonId() {
        return _personId;
    }
}
