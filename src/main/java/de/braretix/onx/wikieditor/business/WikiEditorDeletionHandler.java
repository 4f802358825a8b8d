package de.braretix.onx.wikieditor.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Handles the deletion of wikis.
 */
public interface WikiEditorDeletionHandler extends DeletionHandler {
}
