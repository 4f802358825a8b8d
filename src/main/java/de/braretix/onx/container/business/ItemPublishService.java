package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.kafka.client.KafkaCleaningProducerState;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Use this service to publish item changes.
 *
 * All itemHandlers must implement the ItemPublishEventHandler (same interface!) interface to receive publish events.
 */
@ParametersAreNonnullByDefault
public interface ItemPublishService {

	/**
	 * Publishes that an item was deleted.
	 */
	public void publishItemDeletions(Set<? extends ItemId> itemIds);

	/**
	 * Publish the given entity with users subscribed to it.
	 *
	 * Always commit the transaction before calling this.
	 */
	public void publishItem(ItemId itemId, String topic, boolean deleted, @Nullable PersonId personId);

	/**
	 * @return true after all items have been published
	 */
	public boolean isReady();

	/**
	 * Starts the process of publishing all items.
	 *
	 * @return current state that is successively updated to describe the progress of the publish operation
	 */
	@Nonnull
	public KafkaCleaningProducerState<String> beginRefill();

	/**
	 * @return true if the given key has the given item type
	 */
	boolean keyHasType(@Nullable String key, ItemType itemType);
}
