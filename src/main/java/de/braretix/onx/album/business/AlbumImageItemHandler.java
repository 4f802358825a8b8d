package de.braretix.onx.album.business;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.container.business.ItemHandler;

/**
 * Lookup a {@link AlbumImageId} and return the {@link AlbumImageItem} that represents it.
 *
 */
public interface AlbumImageItemHandler extends ItemHandler<AlbumImageId, AlbumImageItem> {

}
