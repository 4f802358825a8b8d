package de.braretix.onx.workstream.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * A handler for deleting entities that depend on workstream messages.
 */
public interface WorkstreamMessageDeletionHandler extends DeletionHandler {
}
