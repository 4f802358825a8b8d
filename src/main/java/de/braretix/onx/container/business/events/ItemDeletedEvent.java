package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;

/**
 * Event which indicates that an item was deleted
 * 
 *
 */
public class ItemDeletedEvent implements ServerEvent {

	private final GlobalId _itemId;

	/**
	 * @param itemId
	 *            ID of the item
	 */
	public ItemDeletedEvent(@Nonnull final GlobalId itemId) {
		// Only the id of the deleted item is kept, and it is not checked for null.
		_itemId = itemId;
	}

	/**
	 * 
	 * @return ID of the item which was deleted
	 */
	@Nonnull
	public GlobalId getItemId() {
		return _itemId;
	}
}
