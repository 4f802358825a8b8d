/*
 * Update event keyed by the id of the entity whose members changed. `accept` sends it to the
 * visitor's `visitEntityMember`, so visitors handle it apart from admin or data changes.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The members of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityMemberUpdateEvent extends UpdateEvent<EntityId> {

    public EntityMemberUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityMember(this);
    }

}
