package de.braretix.onx.searchnew.business;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;

import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Keeps the search index up to date: items to (re)index are queued, and the queue is processed in
 * batches; whole filter types can be imported at once.
 */
public interface SearchIndexService {

    /**
     * Adds the given entries to the index queue; they are indexed by the next updateSearchIndex run.
     */
    void queueItemsForIndex(@Nonnull Set<DBSearchIndexQueueEntry> items);

    /**
     * Processes the index queue: indexes the queued items and removes their entries.
     */
    void updateSearchIndex();

    /**
     * Deletes the queue entries for the same items and index types as the given distinct entries
     * that were queued up to the given time, and returns how many were deleted.
     */
    int deleteDuplicates(@Nonnull Set<DBSearchIndexQueueEntry> distinctEntries, @Nonnull DateTime timeAfterLoadingBatch);

    /**
     * Indexes all items of the given filter types, deleting their documents first if asked to.
     */
    void fullImport(@Nonnull Set<FilterType> filterTypes, boolean deleteFirst) throws ServiceException;

    /**
     * The number of entries in the index queue.
     */
    long getQueueSize();
}
