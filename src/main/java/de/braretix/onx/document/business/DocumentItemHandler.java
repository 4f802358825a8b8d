package de.braretix.onx.document.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.server.model.DocumentItem;

/**
 * Handler für Document-Items.
 */
public interface DocumentItemHandler extends ItemHandler<DocumentId, DocumentItem> {
	// no further content
}
