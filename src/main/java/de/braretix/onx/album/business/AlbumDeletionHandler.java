package de.braretix.onx.album.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Handle deletion of {@link de.braretix.onx.album.shared.model.Album}s.
 *
 */
public interface AlbumDeletionHandler extends DeletionHandler {

}
