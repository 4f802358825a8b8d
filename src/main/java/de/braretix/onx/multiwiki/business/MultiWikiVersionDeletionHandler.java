package de.braretix.onx.multiwiki.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletion handler for multi wiki versions.
 *
 */
public interface MultiWikiVersionDeletionHandler extends DeletionHandler {
}
