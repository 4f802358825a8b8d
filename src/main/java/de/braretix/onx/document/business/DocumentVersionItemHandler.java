package de.braretix.onx.document.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.document.shared.model.DocumentVersionId;
import de.braretix.onx.document.shared.server.model.DocumentVersionItem;

/**
 * Handler für DocumentVersion-Items.
 */
public interface DocumentVersionItemHandler extends ItemHandler<DocumentVersionId, DocumentVersionItem> {
	// no additional content
}
