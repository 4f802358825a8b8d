/*
 * Binds the generic item handler contract to multi wiki ids and multi wiki models.
 */
package de.braretix.onx.multiwiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;

public interface MultiWikiItemHandler extends
		ItemHandler<MultiWikiId, MultiWiki> {
}
