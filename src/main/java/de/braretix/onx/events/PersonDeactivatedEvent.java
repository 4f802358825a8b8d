package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;

/**
 * This event must be published when a {@link PersonDetails} is deactivated
 */
public class PersonDeactivatedEvent extends PersonDeactivatedOrDeletedEvent {

    /**
     * As a subtype, it is also a PersonDeactivatedOrDeletedEvent in instanceof checks.
     */
    public PersonDeactivatedEvent(final PersonId personId) {
        super(personId);
    }
}
