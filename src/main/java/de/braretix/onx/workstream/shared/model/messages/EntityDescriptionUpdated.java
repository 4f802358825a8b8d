/*
 * Workstream message recording that an entity's description changed, carrying that entity's name
 * and type beside the author, origin id and timestamp kept by the base class. One constructor
 * rebuilds the message from a stored DBWorkstreamMessage together with the author teaser and the
 * permitted actions. The other creates a new message for a person and an entity, stamped with the
 * current time. Both copy the name and type from the DBEntity through setEntityFields, and accept
 * dispatches to visitEntityDescriptionUpdated.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * The description of an entity has changed.
 *
 */
public class EntityDescriptionUpdated extends AbstractActivityWorkstreamMessage<EntityId> {
    private static final long serialVersionUID = 1L;

    /**
     * Not final because they are assigned in setEntityFields rather than directly in a
     * constructor; each constructor calls that helper exactly once.
     */
    private EntityType _entityType;
    private String _entityName;

    public EntityDescriptionUpdated(@Nonnull DBWorkstreamMessage m,
                                    @Nonnull PersonTeaserModel author,
                                    @Nonnull ImmutableSet<Action> may,
                                    @Nonnull DBEntity entity) {
        super(m, author, may);
        setEntityFields(entity);
    }

    public EntityDescriptionUpdated(PersonId personId, DBEntity entity) {
        // The entity's own id becomes the origin id of the message.
        super(personId, entity.getId(), new Date());
        setEntityFields(entity);
    }

    /**
     * Reads name and type once, at construction, so the message keeps the values the entity had at
     * that moment.
     */
    private void setEntityFields(DBEntity entity) {
        _entityName = entity.getName();
        _entityType = entity.getType();
    }

    @Override
    public <T> T accept(MessageVisitor<T> v) {
        return v.visitEntityDescriptionUpdated(this);
    }

    @Override
    public WorkstreamMessageType getType() {
        return WorkstreamMessageType.ENTITY_DESCRIPTION_UPDATED;
    }

    public EntityType getEntityType() {
        return _entityType;
    }

    public String getEntityName() {
        return _entityName;
    }

    @Override
    public String toString() {
        // Lists only this class's two fields; the inherited author, origin and date are not
        // included.
        return MoreObjects.toStringHelper(this).add("entityType", _entityType)
                .add("entityName", _entityName).toString();
    }
}
