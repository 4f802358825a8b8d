package de.braretix.onx.videolink.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCreated;

/**
 * Binds the generic handler to VideolinkCreated messages under one named type.
 */
public interface VideolinkCreatedStreamHandler extends WorkstreamMessageHandler<VideolinkCreated> {
    // we have no base implementation here at the moment, but we need a marker interface anyway
}
