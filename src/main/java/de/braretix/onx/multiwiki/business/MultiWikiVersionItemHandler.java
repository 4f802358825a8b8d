package de.braretix.onx.multiwiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;

/**
 * Item handler for multi wiki versions.
 *
 */
public interface MultiWikiVersionItemHandler
		extends
		ItemHandler<MultiWikiVersionId, MultiWikiVersion> {
}
