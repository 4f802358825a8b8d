/*
 * Binds the workstream message handler contract to EntityNewMembership messages and adds no
 * methods of its own.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;

public interface EntityNewMembershipHandler extends WorkstreamMessageHandler<EntityNewMembership> {}
