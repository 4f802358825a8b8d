package de.braretix.onx.album.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Handle deletion of {@link de.braretix.onx.album.shared.model.DBAlbumImage}s.
 *
 * @see de.braretix.onx.album.shared.model.DBAlbumImage
 */
public interface AlbumImageDeletionHandler extends DeletionHandler {

}
