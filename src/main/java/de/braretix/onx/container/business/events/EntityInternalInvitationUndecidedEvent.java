package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * The event which should be published if an entity invitation is reset and no answer was stored about it. So the person
 * must decide if she or he want to accept the invitation or not.
 */
public class EntityInternalInvitationUndecidedEvent implements ServerEvent {

    private final PersonId _personId;

    private final EntityId _entityId;

    /**
     * Resets the invitation to undecided, which is neither accepted nor rejected. Only the ids are
     * carried, and there is no equals, so events compare by identity.
     */
    public EntityInternalInvitationUndecidedEvent(@Nonnull final PersonId personId, @Nonnull final EntityId entityId) {
        _personId = personId;
        _entityId = entityId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

}
