package de.braretix.onx.multiwiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

/**
 * Item handler for multi wiki sections.
 *
 */
public interface MultiWikiSectionItemHandler
		extends
		ItemHandler<MultiWikiVersionSectionId, MultiWikiVersionSection> {
}
