/*
 * Gives the workstream message handler for EntityDescriptionUpdated messages its own type, adding
 * no methods.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;

public interface EntityDescriptionUpdatedHandler
    extends WorkstreamMessageHandler<EntityDescriptionUpdated> {

}
