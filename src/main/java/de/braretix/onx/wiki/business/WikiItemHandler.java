/*
 * Narrows the generic ItemHandler to WikiId keys and WikiItem values, adding nothing.
 */
package de.braretix.onx.wiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wiki.shared.model.WikiId;

public interface WikiItemHandler extends ItemHandler<WikiId, WikiItem> {
}
