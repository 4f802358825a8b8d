package de.braretix.onx.raweditor.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;

/**
 * {@link ItemHandler} for RawEditors.
 */
public interface RawEditorItemHandler extends ItemHandler<RawEditorId, RawEditorItem> {

}
