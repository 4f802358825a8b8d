package de.braretix.onx.multiwiki.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletion handler for multi wikis.
 *
 */
public interface MultiWikiDeletionHandler extends DeletionHandler {
}
