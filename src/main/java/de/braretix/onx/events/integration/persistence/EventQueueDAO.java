/*
 * Persistence contract for an event queue: bulk insert, bounded fetching, deletion of fetched
 * rows, purging of older copies of given entries, and a row count.
 */
package de.braretix.onx.events.integration.persistence;

import de.braretix.onx.events.shared.server.model.DBUpdateEvent;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface EventQueueDAO {

    /**
     * Inserts all given events into the queue.
     */
    void creates(List<DBUpdateEvent> dbUpdateEvent);

    @Nonnull
    List<DBUpdateEvent> getEvents(int maxResults);

    /**
     * delete the updateEvents from the queue
     */
    void delete(List<DBUpdateEvent> updateEvents);

    /**
     * Returns the number of rows removed.
     */
    int deleteEntriesOlderThan(Set<DBUpdateEvent> entries, DateTime olderThan);

    long getQueueSize();

}
