package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Implement a item handler for each item that should be referenceable in some way (H2H, Links, #Tags)
 *
 * Additionally, add a dependency to your ItemHandler's interface in AbstractItem's getItemHandler method
 *
 * @param <ID> item id
 * @param <ITEM> item
 */
public interface ItemHandler<ID extends ItemId, ITEM extends Item<ID>> {

	/**
	 * Loads the items for the given IDs in one call; the returned map is never null.
	 */
	@Nonnull
	Map<ID, ITEM> getByIds(@Nonnull ImmutableSet<ID> ids);

}
