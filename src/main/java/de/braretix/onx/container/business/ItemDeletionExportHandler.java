package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * If there are events that can be used to export data for deleted items, implement this interface and register it in guice.
 *
 *
 * All itemHandlers must implement the ItemDeletionEventHandler (same interface!) interface to publish item deletions.
 */
public interface ItemDeletionExportHandler extends DeletionHandler {

}
