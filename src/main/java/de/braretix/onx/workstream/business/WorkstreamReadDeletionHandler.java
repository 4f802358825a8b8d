package de.braretix.onx.workstream.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * A handler for deleting entities that depend on workstreams.
 */
public interface WorkstreamReadDeletionHandler extends DeletionHandler {
  // no methods, just to distinguish it from general DeletionHandler
}
