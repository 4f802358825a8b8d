package de.braretix.onx.searchnew.shared.server.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Data object to store search index jobs to persistence
 */
public class DBSearchIndexQueueEntry implements Identifiable<SearchIndexQueueEntryId> {

    /**
     * Maps a queue entry to the item it asks to be indexed.
     */
    public static final com.google.common.base.Function<DBSearchIndexQueueEntry, ItemId> TO_ITEM_ID =
        new NullPermeableFunction<DBSearchIndexQueueEntry, ItemId>() {
        @Override
        protected ItemId applySafe(DBSearchIndexQueueEntry input) {
            return input.getItemId();
        }
    };
    public static final com.google.common.base.Function<DBSearchIndexQueueEntry, SearchIndexQueueEntryId> TO_ID =
        new NullPermeableFunction<DBSearchIndexQueueEntry, SearchIndexQueueEntryId>() {
        @Override
        public SearchIndexQueueEntryId applySafe(DBSearchIndexQueueEntry input) {
            return input.getId();
        }
    };

    public static final com.google.common.base.Function<DBSearchIndexQueueEntry, SearchIndexType> TO_INDEX_TYPE =
        new NullPermeableFunction<DBSearchIndexQueueEntry, SearchIndexType>() {
        @Override
        public SearchIndexType applySafe(DBSearchIndexQueueEntry input) {
            return input.getIndexType();
        }
    };

    /**
     * the ID of the queue entry
     */
    private SearchIndexQueueEntryId _id;

    /**
     * Date of creation
     */
    private Date _createdAt;

    /**
     * ID of the item to be indexed
     */
    private ItemId _itemId;

    /**
     * the search index type
     */
    private SearchIndexType _indexType;

    /**
     * Leaves every field null; getCreatedAt throws a NullPointerException until setCreatedAt has
     * been called.
     */
    @Deprecated
    public DBSearchIndexQueueEntry() {
    }

    public DBSearchIndexQueueEntry(@Nonnull ItemId itemId, @Nonnull Date createdAt, @Nonnull SearchIndexType indexType) {
        _itemId = itemId;
        // Date is mutable, so it is copied; later changes to the caller's Date never reach this
        // entry. The getter and setter copy it the same way.
        _createdAt = new Date(createdAt.getTime());
        _indexType = indexType;
    }

    /**
     * Null for entries built by the three-argument constructor until setId is called.
     */
    @Override
    public SearchIndexQueueEntryId getId() {
        return _id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(@Nonnull SearchIndexQueueEntryId id) {
        _id = id;
    }

    /**
     * @return the createdAt
     */
    @Nonnull
    public Date getCreatedAt() {
        return new Date(_createdAt.getTime());
    }

    /**
     * @param createdAt
     *            the createdAt to set
     */
    public void setCreatedAt(@Nonnull Date createdAt) {
        _createdAt = new Date(createdAt.getTime());
    }

    /**
     * @return the itemId
     */
    @Nonnull
    public ItemId getItemId() {
        return _itemId;
    }

    @Nonnull
    public SearchableId getSearchableId() {
        // Fails right here if fromItemId yields null, rather than handing null on to the caller.
        return ObjectUtil.checkNotNull(SearchableId.fromItemId(_itemId));
    }

    /**
     * @param itemId
     *            the itemId to set
     */
    public void setItemId(@Nonnull ItemId itemId) {
        _itemId = itemId;
    }

    /**
     * @return the indexType
     */
    @Nonnull
    public SearchIndexType getIndexType() {
        return _indexType;
    }

    /**
     * @param indexType
     *            the indexType to set
     */
    public void setIndexType(@Nonnull SearchIndexType indexType) {
        _indexType = indexType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes instead of using instanceof, so a subclass instance is never
        // equal to this class.
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }
        // _createdAt is ignored too. Two entries for the same item and index type are equal even
        // if they were queued at different times. That lets sets collapse such duplicates.
        final DBSearchIndexQueueEntry other = (DBSearchIndexQueueEntry) obj;
        // _id is specifically excluded from the comparison.
        return Objects.equal(_itemId, other._itemId) &&
               Objects.equal(_indexType, other._indexType);
    }

    @Override
    public int hashCode() {
        // _id is specifically excluded from the hashCode.
        return Objects.hashCode(_itemId, _indexType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                            .add("id", _id)
                            .add("createdAt", _createdAt)
                            .add("itemId", _itemId)
                            .add("indexType", _indexType)
                            .toString();
    }

    /**
     * Create set of DBSearchIndexQueueEntry objects for the given ItemIds and given Types. Each given index type will
     * be accounted for a queue entry.
     *
     * @param ids        given ItemIds
     * @param indexTypes given SearchIndexTypes
     * @return set of queue entries
     */
    @Nonnull
    public static final ImmutableSet<DBSearchIndexQueueEntry> fromItemIds(@Nonnull final Iterable<? extends ItemId> ids,
                                                                          @Nonnull final SearchIndexType... indexTypes) {
        // Builds the cross product of ids and types. For example, 2 ids and 3 types give up to 6
        // entries. Repeated ids or types collapse in the set because equality ignores id and
        // timestamp. No ids or no types give an empty set. Each entry gets its own new Date(), so
        // timestamps within one call may differ slightly.
        final FluentIterable<SearchIndexType> types = FluentIterable.from(indexTypes);
        return FluentIterable.from(ids)
                             .transformAndConcat(id -> types.transform(indexType -> new DBSearchIndexQueueEntry(id, new Date(), indexType)))
                             .filter(Predicates.notNull())
                             .toSet();
    }
}
