package de.braretix.onx.album.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;

/**
 * Interface to implement specialized behavior if an image has been uploaded.
 */
public interface AlbumImageCreatedStreamHandler extends WorkstreamMessageHandler<AlbumImageCreated> {

}
