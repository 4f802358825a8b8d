package de.braretix.onx.raweditor.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletion handler for RawEditors based on the {@link DeletionHandler} interface.
 */
public interface RawEditorDeletionHandler extends DeletionHandler {

}
