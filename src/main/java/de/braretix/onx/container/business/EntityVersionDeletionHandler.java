package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Marker interface for deleting versions of entities when entities are deleted.
 */
public interface EntityVersionDeletionHandler extends DeletionHandler {}
