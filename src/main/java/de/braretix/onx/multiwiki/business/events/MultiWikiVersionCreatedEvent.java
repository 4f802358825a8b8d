/*
 * Carries the id of an entity as a server event; the id is set once in the constructor and read
 * back unchanged through getEntityId.
 */
package de.braretix.onx.multiwiki.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class MultiWikiVersionCreatedEvent implements ServerEvent
{
    private final EntityId _entityId;

    public MultiWikiVersionCreatedEvent(@Nonnull final EntityId entityId)
    {
        _entityId = entityId;
    }

    public @Nonnull
    EntityId getEntityId()
    {
        return _entityId;
    }
}
