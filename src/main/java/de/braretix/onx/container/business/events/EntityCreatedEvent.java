/*
 * Server event announcing a newly created entity. It carries the entity id, its name and type, the
 * founding person, and whether notifications should be sent, all in final fields set once by the
 * constructor.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This event is reported to the server if an entity has been created.
 */
@ParametersAreNonnullByDefault
public class EntityCreatedEvent implements ServerEvent {

    private final EntityId _entityId;

    private final PersonId _personId;

    /**
     * Carried with the event so each receiver can decide whether to notify; this class only stores
     * the value.
     */
    private final boolean _sendNotifications;

    private final String _name;

    private final EntityType _entityType;

    /**
     * Parameter order (id, person, name, type, flag) differs from field declaration order, so
     * callers must follow the constructor signature rather than the field layout.
     */
    public EntityCreatedEvent(final EntityId entityId, final PersonId personId, final String name,
            final EntityType entityType, boolean sendNotifications) {
        _entityId = entityId;
        _personId = personId;
        _name = name;
        _entityType = entityType;
        _sendNotifications = sendNotifications;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * Returns id of the person who is founder.
     * 
     * @return The id of the founder.
     */
    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    public boolean isSendNotifications() {
        return _sendNotifications;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

}
