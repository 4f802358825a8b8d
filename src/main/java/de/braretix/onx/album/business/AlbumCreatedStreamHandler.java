package de.braretix.onx.album.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;

/**
 * Interface to implement specialized behavior if an {@link de.braretix.onx.album.shared.model.Album} has been
 * created.
 */
public interface AlbumCreatedStreamHandler extends WorkstreamMessageHandler<AlbumCreated> {

}
