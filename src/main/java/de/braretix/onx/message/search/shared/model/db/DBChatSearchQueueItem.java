/*
 * Row model for one chat search queue entry: its own queue id, the UUID and type of the queued
 * item, and its creation and modification times. The item reference is stored as a separate UUID
 * and ItemType, and toItemId builds the typed id again from them. Two function constants turn rows
 * into item ids or into queue ids.
 */
package de.braretix.onx.message.search.shared.model.db;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBChatSearchQueueItem {
    public static final NullPermeableFunction<DBChatSearchQueueItem, AbstractUUIDBasedItemId> TO_ITEM_ID = new NullPermeableFunction<DBChatSearchQueueItem, AbstractUUIDBasedItemId>() {
        @Override
        protected AbstractUUIDBasedItemId applySafe(DBChatSearchQueueItem input) {
            return input.toItemId();
        }
    };
    public static final NullPermeableFunction<DBChatSearchQueueItem, ChatSearchQueueItemId> TO_ID = new NullPermeableFunction<DBChatSearchQueueItem, ChatSearchQueueItemId>() {
        @Override
        protected ChatSearchQueueItemId applySafe(DBChatSearchQueueItem input) {
            return input.getId();
        }
    };
    private ChatSearchQueueItemId _id;
    private UUID _itemId;
    private ItemType _itemType;
    private DateTime _createdAt;
    private DateTime _modifiedAt;

    @Deprecated
    public DBChatSearchQueueItem() {
    }

    /**
     * Splits itemId into its UUID and its type; a null itemId throws NullPointerException here.
     */
    public DBChatSearchQueueItem(ChatSearchQueueItemId id, AbstractUUIDBasedItemId itemId, DateTime createdAt, DateTime modifiedAt) {
        _id = id;
        _itemId = itemId.getId();
        _itemType = itemId.getType();
        _createdAt = createdAt;
        _modifiedAt = modifiedAt;
    }

    @Nonnull
    public ChatSearchQueueItemId getId() {
        return _id;
    }

    public void setId(ChatSearchQueueItemId id) {
        _id = id;
    }

    @Nonnull
    public UUID getItemId() {
        return _itemId;
    }

    public void setItemId(UUID itemId) {
        _itemId = itemId;
    }

    @Nonnull
    public ItemType getItemType() {
        return _itemType;
    }

    public void setItemType(ItemType itemType) {
        _itemType = itemType;
    }

    @Nonnull
    public AbstractUUIDBasedItemId toItemId() {
        // Builds the typed id again through the AbstractUUIDBasedItemId.create factory; on a row
        // built with the no-argument constructor, both the UUID and the type must be set first.
        return AbstractUUIDBasedItemId.create(_itemId, _itemType);
    }

    @Nonnull
    public DateTime getCreatedAt() {
        return _createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        _createdAt = createdAt;
    }

    @Nonnull
    public DateTime getModifiedAt() {
        return _modifiedAt;
    }

    public void setModifiedAt(DateTime modifiedAt) {
        _modifiedAt = modifiedAt;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("itemId", _itemId)
                .add("itemType", _itemType).add("createdAt", _createdAt).add("modifiedAt", _modifiedAt).toString();
    }
}
