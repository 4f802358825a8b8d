/*
 * Workstream message about an image in an album, built from the common message data plus
 * AlbumImageGenericData, whose album, image, URL and name fields are copied once in the
 * constructor. The message type is copied from the data as well, so this one class reports
 * whichever type the converter put there.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.AlbumImageGenericData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One class serves the image-created and image-commented messages; the type comes from the data.
 */
@ParametersAreNonnullByDefault
public class WorkstreamAlbumImageGeneric extends WorkstreamMessage {

    private final AlbumId _albumId;
    private final String _albumName;
    private final AlbumImageId _imageId;
    private final String _imageUrl;
    private final String _imageUrlPattern;
    private final String _imageName;
    /**
     * A per-instance type, returned by getMessageType instead of a constant as in the single-type
     * message classes.
     */
    private final WorkstreamMessageType _messageType;


    public WorkstreamAlbumImageGeneric(WorkstreamMessageCommonData commonData, AlbumImageGenericData data) {
        super(commonData);
        this._albumId = data.getAlbumId();
        this._albumName = data.getAlbumName();
        this._imageId = data.getImageId();
        this._imageUrl = data.getImageUrl();
        this._imageUrlPattern = data.getImageUrlPattern();
        this._imageName = data.getImageName();
        this._messageType = data.getMessageType();
    }


    @Nonnull
    public AlbumId getAlbumId() {
        return _albumId;
    }


    @Nonnull
    public String getAlbumName() {
        return _albumName;
    }


    @Nonnull
    public AlbumImageId getImageId() {
        return _imageId;
    }


    /**
     * May be null, and so may the URL pattern, independently of each other; the ids and names are
     * non-null.
     */
    @CheckForNull
    public String getImageUrl() {
        return _imageUrl;
    }


    @CheckForNull
    public String getImageUrlPattern() {
        return _imageUrlPattern;
    }


    @Nonnull
    public String getImageName() {
        return _imageName;
    }


    @Override
    public WorkstreamMessageType getMessageType() {
        return _messageType;
    }

}
