/*
 * Declares a queue of item visibility events. Producers add event types per item, for the members
 * of an entity, or for all entities. A consumer claims batches with fetchNextEvents and removes
 * handled events by id. unlockStuckEvents releases claims that stayed in progress too long, and
 * getQueueSize reports how many events are queued.
 */
package de.braretix.onx.visibility.integration.persistence;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.visibility.shared.model.db.DBItemVisibilityEvent;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.util.Set;

import javax.annotation.Nonnull;

public interface ItemVisibilityEventDAO {

    @VisibleForTesting
    void insertNewEmptyEvent(@Nonnull GlobalId itemId);

    void insertNewEvents(@Nonnull SetMultimap<? extends GlobalId, VisibilityEventType> newEvents);

    void insertNewEventsForMembersOfEntity(@Nonnull EntityId entityId, @Nonnull VisibilityEventType eventType);

    @Nonnull
    ImmutableList<DBItemVisibilityEvent> fetchNextEvents(int itemCount);

    void deleteByIds(@Nonnull Set<ItemVisibilityEventId> ids);

    void deleteAllEvents();

    void insertForAllEntities();

    /**
     * In the iBATIS implementation, the cutoff passed to the statement is the current clock time
     * minus this duration.
     */
    void unlockStuckEvents(long minProgressDuration);

    int getQueueSize();

}
