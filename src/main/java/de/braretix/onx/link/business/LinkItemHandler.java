/*
 * Specializes the generic item handler to links, keyed by LinkId with LinkItem values.
 */
package de.braretix.onx.link.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkItem;

public interface LinkItemHandler extends ItemHandler<LinkId, LinkItem> {

}
