/*
 * Immutable holder of the album and image fields that the image-created and image-commented
 * workstream messages have in common; the stored message type records which message the fields
 * came from.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Album image fields shared by the image-created and image-commented messages. The image URLs are null when the image has no file.
 */
@ParametersAreNonnullByDefault
public class AlbumImageGenericData {

	private final AlbumId _albumId;
	private final String _albumName;
	private final AlbumImageId _imageId;
	/**
	 * The URL and URL pattern are the only nullable fields; their getters are marked CheckForNull,
	 * so readers must handle null.
	 */
	private final String _imageUrl;
	private final String _imageUrlPattern;
	private final String _imageName;
	/**
	 * Kept with the data so that one holder type serves both message kinds.
	 */
	private final WorkstreamMessageType _messageType;

	/**
	 * Package-private constructor, reachable only from converters in this package; it stores every
	 * argument unchanged.
	 */
	AlbumImageGenericData(final AlbumId albumId, final String albumName, final AlbumImageId imageId, @Nullable final String imageUrl, @Nullable final String imageUrlPattern, final String imageName, final WorkstreamMessageType messageType) {
		_albumId = albumId;
		_albumName = albumName;
		_imageId = imageId;
		_imageUrl = imageUrl;
		_imageUrlPattern = imageUrlPattern;
		_imageName = imageName;
		_messageType = messageType;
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

	@Nonnull
	public WorkstreamMessageType getMessageType() {
		return _messageType;
	}

}
