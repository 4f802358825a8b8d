/*
 * Workstream message for a saved wiki page version. It hands the common data to the
 * WorkstreamMessage base, copies the entity type, name and version number from
 * WikiVersionCreatedData, and reports the fixed type WIKI_VERSION_CREATED.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.WikiVersionCreatedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new version of a wiki page was saved.
 */
@ParametersAreNonnullByDefault
public class WorkstreamWikiVersionCreated extends WorkstreamMessage {

    private final String _entityType;
    private final String _entityName;
    /**
     * An int, like the drive document version and unlike the String version of
     * WorkstreamEntityVersionPublished.
     */
    private final int _version;


    public WorkstreamWikiVersionCreated(WorkstreamMessageCommonData commonData, WikiVersionCreatedData data) {
        super(commonData);
        this._entityType = data.getEntityType();
        this._entityName = data.getEntityName();
        this._version = data.getVersion();
    }


    @Nonnull
    public String getEntityType() {
        return _entityType;
    }


    @Nonnull
    public String getEntityName() {
        return _entityName;
    }


    public int getVersion() {
        return _version;
    }


    @Override
    public WorkstreamMessageType getMessageType() {
        return WorkstreamMessageType.WIKI_VERSION_CREATED;
    }

}
