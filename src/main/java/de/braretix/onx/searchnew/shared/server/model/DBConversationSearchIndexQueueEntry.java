/*
 * Models one row of the conversation search index queue: its own random id, creation time, the
 * UUID and type of the queued item, and the index type. The item id is stored split into UUID and
 * ItemType and rebuilt by toItemId. Equality ignores the row id and creation time, so a hash-based
 * Set passed to the DAO's create holds at most one entry per item and index type.
 */
package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.model.ConversationIndexType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBConversationSearchIndexQueueEntry implements Identifiable<ConversationSearchIndexQueueEntryId> {

	/**
	 * Extracts the queue row id, the form deleteByIds takes.
	 */
	public static final Function<DBConversationSearchIndexQueueEntry, ConversationSearchIndexQueueEntryId> TO_ID = new NullPermeableFunction<DBConversationSearchIndexQueueEntry, ConversationSearchIndexQueueEntryId>() {

		@Override
		protected ConversationSearchIndexQueueEntryId applySafe(final DBConversationSearchIndexQueueEntry input) {
			return input.getId();
		}
	};

	/**
	 * Rebuilds the typed item id from the stored UUID and ItemType through toItemId.
	 */
	public static final Function<DBConversationSearchIndexQueueEntry, AbstractUUIDBasedItemId> TO_ITEM_ID = new NullPermeableFunction<DBConversationSearchIndexQueueEntry, AbstractUUIDBasedItemId>() {

		@Override
		protected AbstractUUIDBasedItemId applySafe(final DBConversationSearchIndexQueueEntry input) {
			return input.toItemId();
		}
	};

	private ConversationSearchIndexQueueEntryId _id;
	private DateTime _createdAt;
	private UUID _itemId;
	private ItemType _itemType;
	private ConversationIndexType _indexType;

	@Deprecated
	public DBConversationSearchIndexQueueEntry() {

	}

	/**
	 * Splits the item id into its UUID and type for storage; toItemId reverses the split.
	 */
	public DBConversationSearchIndexQueueEntry(final AbstractUUIDBasedItemId itemId, final DateTime createdAt, final ConversationIndexType indexType) {
		// Each construction draws a fresh UUID, so two entries for the same item differ in id yet
		// are still equal.
		_id = ConversationSearchIndexQueueEntryId.random();
		_itemId = itemId.getId();
		_itemType = itemId.getType();
		_createdAt = createdAt;
		_indexType = indexType;
	}

	@Override
	public ConversationSearchIndexQueueEntryId getId() {
		return _id;
	}

	public void setId(final ConversationSearchIndexQueueEntryId id) {
		_id = id;
	}

	@Nonnull
	public DateTime getCreatedAt() {
		return _createdAt;
	}

	public void setCreatedAt(final DateTime createdAt) {
		_createdAt = createdAt;
	}

	@Nonnull
	public UUID getItemId() {
		return _itemId;
	}

	public void setItemId(final UUID itemId) {
		_itemId = itemId;
	}

	@Nonnull
	public ItemType getItemType() {
		return _itemType;
	}

	public void setItemType(final ItemType itemType) {
		_itemType = itemType;
	}

	@Nonnull
	public AbstractUUIDBasedItemId toItemId() {
		return AbstractUUIDBasedItemId.create(_itemId, _itemType);
	}

	@Nonnull
	public ConversationIndexType getIndexType() {
		return _indexType;
	}

	public void setIndexType(final ConversationIndexType indexType) {
		_indexType = indexType;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		final DBConversationSearchIndexQueueEntry other = (DBConversationSearchIndexQueueEntry) obj;
		// Compares item UUID, item type and index type; id and createdAt are left out.
		return Objects.equal(_itemId, other._itemId) && Objects.equal(_itemType, other._itemType) && Objects.equal(_indexType, other._indexType);
	}

	@Override
	public int hashCode() {
		// Hashes only itemId and indexType, a subset of the fields equals compares, so equal
		// entries always hash alike; entries that differ only in item type share a hash but are
		// not equal.
		return Objects.hashCode(_itemId, _indexType);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("createdAt", _createdAt)
				.add("itemId", _itemId)
				.add("itemType", _itemType)
				.add("indexType", _indexType)
				.toString();
	}
}
