package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * This event is reported if a pending entity invitation of a person is withdrawn.
 */
public class EntityInvitationWithdrawnEvent implements ServerEvent {

    private final PersonId _personId;

    private final EntityId _entityId;

    /**
     * The person is the one whose invitation was still pending. There is no equals, so two events
     * for the same pair are different objects.
     */
    public EntityInvitationWithdrawnEvent(@Nonnull final PersonId personId, @Nonnull final EntityId entityId) {
        _personId = personId;
        _entityId = entityId;
    }

    /**
     * Returns id of the person with pending invitation.
     * 
     * @return The id of the person.
     */
    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

}
