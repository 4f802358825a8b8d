package de.braretix.onx.wikieditor.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Triggers the version cleanup for all versions of an editor
 * by the deletion of a wiki editor.
 */
public interface WikiEditorVersionDeletionHandler extends DeletionHandler {
}
