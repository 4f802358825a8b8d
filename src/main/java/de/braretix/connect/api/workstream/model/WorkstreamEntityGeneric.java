/*
 * Workstream message for entity events that carry only an entity type and a name. Both strings and
 * the message type are copied from EntityGenericData, so one class serves every entity type the
 * converter maps to it. getMessageType reports the type from the data rather than a constant.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.EntityGenericData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One class serves several entity message types; the type comes from the data.
 */
@ParametersAreNonnullByDefault
public class WorkstreamEntityGeneric extends WorkstreamMessage {

    private final String _entityType;
    private final String _entityName;
    /**
     * Set once from the data and returned unchanged by getMessageType.
     */
    private final WorkstreamMessageType _messageType;


    public WorkstreamEntityGeneric(WorkstreamMessageCommonData commonData, EntityGenericData data) {
        super(commonData);
        this._entityType = data.getEntityType();
        this._entityName = data.getEntityName();
        this._messageType = data.getMessageType();
    }


    @Nonnull
    public String getEntityType() {
        return _entityType;
    }


    @Nonnull
    public String getEntityName() {
        return _entityName;
    }


    @Override
    public WorkstreamMessageType getMessageType() {
        return _messageType;
    }

}
