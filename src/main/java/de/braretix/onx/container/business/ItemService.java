package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Use this service to get items by {@link ItemId}.
 *
 */
public interface ItemService {

	/**
	 * Returns the item for the given ID.
	 *
	 * If you don't know the item type, you can add a local variable of the expected
	 * type {@link Item} to the left part of the method call. The Java compiler will
	 * generate code that throws an exception if the actual return type does not match.
	 * e.g:
	 * {@code
	 * FileItem someItem = itemService.getByIdNonNull(new DriveItemId(someString));
	 * }
	 *
	 * @param id
	 * @return item with the given id which is expected to exist
	 */
	@Nonnull
	public <I extends ItemId> Item<? extends I> getByIdNonNull(@Nonnull I id) throws InvalidIDException;

	/**
	 * @param id
	 * @return item with the given id, may be {@code null} if it is deleted or not accessible by the current provider
	 */
	@CheckForNull
	public <I extends ItemId> Item<? extends I> getById(@Nonnull I id);

	/**
	 * Gets all items by id, missing items are omitted
	 * @param itemIds
	 * @return map of found items
	 */
	@Nonnull
	public <I extends ItemId> ImmutableMap<I, Item<? extends I>> getByIds(@Nonnull Iterable<? extends I> itemIds);

	/**
	 * @param item
	 * @return parent entity of the specified item, or {@code null}
	 */
	@CheckForNull
	public DBEntity getParentEntity(@Nonnull Item<?> item) throws InvalidIDException;

	/**
	 * @param itemId
	 * @return parent entity of the specified item id, or {@code null}
	 */
	@CheckForNull
	public DBEntity getParentEntity(@Nonnull ItemId itemId) throws InvalidIDException;

	/**
	 * @param item
	 * @return parent entity id of the specified item, or {@code null}
	 */
	@CheckForNull
	public EntityId getParentEntityId(@Nonnull Item<?> item) throws InvalidIDException;

	/**
	 * @param itemId
	 * @return parent entity id of the specified item id, or {@code null}
	 */
	@CheckForNull
	public EntityId getParentEntityId(@Nonnull ItemId itemId) throws InvalidIDException;

	/**
	 * @param itemId
	 * @return root item for this item id
	 */
	@Nonnull
	public Item<?> getRootItem(@Nonnull ItemId itemId) throws InvalidIDException;

	/**
	 * @param item
	 * @return root item for this item
	 */
	@Nonnull
	public Item<?> getRootItem(@Nonnull Item<?> item) throws InvalidIDException;

	/**
	 * @param itemId
	 * @return list of Items starting with itemId until reaching the root
	 */
	@Nonnull
	public List<Item<?>> getItemAndParents(@Nonnull ItemId itemId) throws InvalidIDException;

}
