/*
 * Workstream message announcing a new membership in an entity, carrying the entity's name and type
 * beside the inherited author, origin and timestamp. Unlike the description-update message, it
 * gets name and type as plain arguments rather than reading them from a DBEntity. One constructor
 * restores a stored message with its author teaser and permitted actions, and the other creates a
 * new one dated now. Visitors reach it through visitEntityNewMembership.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

public class EntityNewMembership extends AbstractActivityWorkstreamMessage<EntityId> {
    private static final long serialVersionUID = 1L;

    /**
     * Final and set by both constructors, so the nonnull getters below return whatever the caller
     * passed in.
     */
    private final EntityType _entityType;
    private final String _entityName;

    public EntityNewMembership(@Nonnull DBWorkstreamMessage m, @Nonnull PersonTeaserModel author,
                               @Nonnull ImmutableSet<Action> may, @Nonnull String name,
                               @Nonnull EntityType entityType) {
        super(m, author, may);
        _entityName = name;
        _entityType = entityType;
    }

    public EntityNewMembership(@Nonnull PersonId personId, @Nonnull EntityId id, @Nonnull String name,
                               @Nonnull EntityType type) {
        // The entity id passed in becomes the origin id, and the timestamp is the moment of
        // construction.
        super(personId, id, new Date());
        _entityName = name;
        _entityType = type;
    }

    @Override
    public <T> T accept(MessageVisitor<T> v) {
        return v.visitEntityNewMembership(this);
    }

    @Override
    public WorkstreamMessageType getType() {
        return WorkstreamMessageType.ENTITY_NEW_MEMBERSHIP;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Nonnull
    public String getEntityName() {
        return _entityName;
    }

    @Override
    public String toString() {
        // Nests the base class's own string under "super" before this class's fields.
        return MoreObjects.toStringHelper(this).add("super", super.toString()).add("entityType", _entityType)
                .add("entityName", _entityName).toString();
    }

}
