/*
 * Item handler bound to feed ids and feed items; it adds no members of its own.
 */
package de.braretix.onx.workstream.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.server.model.FeedItem;

public interface FeedItemHandler extends ItemHandler<FeedId, FeedItem> {
}
