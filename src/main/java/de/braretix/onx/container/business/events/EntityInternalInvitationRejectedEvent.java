package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * The event which should be reported if an entity invitation failed, because it was rejected by the invited person.
 */
public class EntityInternalInvitationRejectedEvent implements ServerEvent {

    private final PersonId _personId;

    private final EntityId _entityId;

    /**
     * The person and entity ids have different types, so swapped arguments fail to compile. There
     * is no equals, so events compare by identity.
     */
    public EntityInternalInvitationRejectedEvent(@Nonnull final PersonId personId, @Nonnull final EntityId entityId) {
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
