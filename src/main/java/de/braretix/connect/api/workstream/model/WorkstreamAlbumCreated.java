/*
 * Workstream message announcing a new album. The constructor passes the common message data to the
 * WorkstreamMessage base and copies the album id and title out of AlbumCreatedData, a type from
 * the converter package.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.AlbumCreatedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new album was created in the origin.
 */
@ParametersAreNonnullByDefault
public class WorkstreamAlbumCreated extends WorkstreamMessage {

    private final AlbumId _albumId;
    private final String _albumTitle;


    public WorkstreamAlbumCreated(WorkstreamMessageCommonData commonData, AlbumCreatedData data) {
        super(commonData);
        this._albumId = data.getAlbumId();
        this._albumTitle = data.getAlbumTitle();
    }


    @Nonnull
    public AlbumId getAlbumId() {
        return _albumId;
    }


    @Nonnull
    public String getAlbumTitle() {
        return _albumTitle;
    }


    /**
     * A fixed type, unlike the generic message classes, which take their type from the data.
     */
    @Override
    public WorkstreamMessageType getMessageType() {
        return WorkstreamMessageType.ALBUM_CREATED;
    }

}
