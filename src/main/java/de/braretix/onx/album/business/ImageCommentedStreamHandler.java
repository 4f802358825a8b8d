package de.braretix.onx.album.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;

/**
 * Interface to implement specialized behavior if an image has been commented on.
 */
public interface ImageCommentedStreamHandler extends WorkstreamMessageHandler<ImageCommented> {

}
