/*
 * Immutable pair of album id and title carried by an album-created workstream message.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.album.shared.model.AlbumId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The album fields of an album-created message.
 */
@ParametersAreNonnullByDefault
public class AlbumCreatedData {

	private final AlbumId _albumId;
	private final String _albumTitle;

	/**
	 * Package-private, so only converters in this package create instances; both arguments are
	 * required non-null.
	 */
	AlbumCreatedData(final AlbumId albumId, final String albumTitle) {
		_albumId = albumId;
		_albumTitle = albumTitle;
	}

	@Nonnull
	public AlbumId getAlbumId() {
		return _albumId;
	}

	@Nonnull
	public String getAlbumTitle() {
		return _albumTitle;
	}

}
