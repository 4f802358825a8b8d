package de.braretix.onx.wikieditor.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;

/**
 * Specialized item handler for a {@link WikiEditorId wiki editor}.
 */
public interface WikiEditorItemHandler
		extends ItemHandler<WikiEditorId, WikiEditorItem> {
}
