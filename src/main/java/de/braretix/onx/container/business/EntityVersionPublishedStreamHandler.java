package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;

/**
 * Handles {@link EntityVersionPublished} stream messages.
 */
public interface EntityVersionPublishedStreamHandler extends WorkstreamMessageHandler<EntityVersionPublished> {

}
