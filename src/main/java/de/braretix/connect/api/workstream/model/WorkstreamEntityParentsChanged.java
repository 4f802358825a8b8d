/*
 * Workstream message reporting that an entity was placed below new parents. The constructor hands
 * the common data to the WorkstreamMessage base and copies the entity type, name and new parent
 * ids from EntityParentsChangedData. The type is the constant ENTITY_PARENTS_CHANGED.
 */
package de.braretix.connect.api.workstream.model;

import com.google.common.collect.ImmutableSet;
import de.braretix.connect.api.workstream.converter.EntityParentsChangedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An entity was moved below other parents.
 */
@ParametersAreNonnullByDefault
public class WorkstreamEntityParentsChanged extends WorkstreamMessage {

    private final String _entityType;
    private final String _entityName;
    private final ImmutableSet<EntityId> _newParents;


    public WorkstreamEntityParentsChanged(WorkstreamMessageCommonData commonData, EntityParentsChangedData data) {
        super(commonData);
        this._entityType = data.getEntityType();
        this._entityName = data.getEntityName();
        // The data already yields an ImmutableSet, so it is kept without a copy; getNewParents
        // returns that same set, which callers cannot modify.
        this._newParents = data.getNewParents();
    }


    @Nonnull
    public String getEntityType() {
        return _entityType;
    }


    @Nonnull
    public String getEntityName() {
        return _entityName;
    }


    @Nonnull
    public ImmutableSet<EntityId> getNewParents() {
        return _newParents;
    }


    @Override
    public WorkstreamMessageType getMessageType() {
        return WorkstreamMessageType.ENTITY_PARENTS_CHANGED;
    }

}
