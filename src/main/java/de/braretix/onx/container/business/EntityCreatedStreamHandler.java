/*
 * Gives the workstream message handler for EntityCreated messages its own type, adding no methods.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;

public interface EntityCreatedStreamHandler
    extends WorkstreamMessageHandler<EntityCreated> {

}
