/*
 * Workstream message announcing that a new version of an entity was published. After handing the
 * common data to the WorkstreamMessage base, it copies the entity type, name, version label and
 * change message from EntityVersionPublishedData. It reports the fixed type
 * ENTITY_VERSION_PUBLISHED.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.EntityVersionPublishedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new version of an entity was published.
 */
@ParametersAreNonnullByDefault
public class WorkstreamEntityVersionPublished extends WorkstreamMessage {

    private final String _entityType;
    private final String _entityName;
    /**
     * A String label, unlike the int versions of the drive document and wiki messages.
     */
    private final String _version;
    private final String _changeMessage;


    public WorkstreamEntityVersionPublished(WorkstreamMessageCommonData commonData, EntityVersionPublishedData data) {
        super(commonData);
        this._entityType = data.getEntityType();
        this._entityName = data.getEntityName();
        this._version = data.getVersion();
        this._changeMessage = data.getChangeMessage();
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
    public String getVersion() {
        return _version;
    }


    /**
     * May be null, while the other getters of this class are non-null.
     */
    @CheckForNull
    public String getChangeMessage() {
        return _changeMessage;
    }


    @Override
    public WorkstreamMessageType getMessageType() {
        return WorkstreamMessageType.ENTITY_VERSION_PUBLISHED;
    }

}
