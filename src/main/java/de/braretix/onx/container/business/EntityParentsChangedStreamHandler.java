/*
 * Binds the workstream message handler contract to EntityParentsChanged messages and declares
 * nothing beyond the inherited handler methods.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;

public interface EntityParentsChangedStreamHandler extends WorkstreamMessageHandler<EntityParentsChanged> {}
