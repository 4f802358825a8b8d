package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * The interface for the Entity Deletion Handler.
 * 
 */
public interface EntityDeletionHandler extends DeletionHandler {
  // Empty interface as all methods to implement are inherited from DeletionHandler.
}
