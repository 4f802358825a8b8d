package de.braretix.onx.videolink.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCommented;

/**
 * Binds the generic handler to VideolinkCommented messages under one named type.
 */
public interface VideolinkCommentedStreamHandler extends WorkstreamMessageHandler<VideolinkCommented> {
    // we have no base implementation here at the moment, but we need a marker interface anyway
}
