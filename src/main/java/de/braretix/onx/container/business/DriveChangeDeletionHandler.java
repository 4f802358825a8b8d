package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * A handler to delete drive changes.
 */
public interface DriveChangeDeletionHandler extends DeletionHandler {
  // empty interface
}
