package de.braretix.onx.wikieditor.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;

/**
 * Specialized stream handler for
 * {@link de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated}.
 */
public interface WikiNewVersionStreamHandler
		extends WorkstreamMessageHandler<WikiVersionCreated> {
}
