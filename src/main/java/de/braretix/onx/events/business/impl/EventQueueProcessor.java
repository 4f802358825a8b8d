/*
 * Drains a persistent event queue in batches. Each pass loads up to fetchSize events through the
 * DAO and reports their creation times to the statistics service. It then groups the distinct
 * events by event type and hands each type's item ids to a caller-supplied callback. Whether or
 * not the callback succeeds, the loaded rows are deleted afterwards, along with older stored
 * copies of the same events. The loop repeats until a fetch returns no events.
 */
package de.braretix.onx.events.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.integration.persistence.EventQueueDAO;
import de.braretix.onx.events.shared.server.model.DBUpdateEvent;
import de.braretix.onx.events.shared.server.model.UpdateEventType;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.toolbox.clock.Clock;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class EventQueueProcessor {

    @ParametersAreNonnullByDefault
    @FunctionalInterface
    public interface EventQueueProcessingCallback {
        /**
         * Called once per event type in a batch, with the distinct item ids collected for that
         * type.
         */
        void processEventsOfType(final UpdateEventType eventType, final Set<ItemId> itemIds);
    }

    private static final Logger LOG = LoggerFactory.getLogger(EventQueueProcessor.class);

    private final Clock _clock;
    private final EventQueueDAO _dao;
    private final QueueStatisticsService _queueStatisticsService;
    private final QueueName _queueName;

    public EventQueueProcessor(final EventQueueDAO dao, final Clock clock,
            final QueueStatisticsService queueStatisticsService, final QueueName queueName) {
        _clock = clock;
        _dao = dao;
        _queueStatisticsService = queueStatisticsService;
        _queueName = queueName;
    }

    /**
     * fetchSize is passed to the DAO as the maximum batch size. A batch whose callback throws is
     * logged and still deleted, so its events are not retried.
     */
    public void processEvents(final int fetchSize, final EventQueueProcessingCallback callback) {
        List<DBUpdateEvent> updateEvents;
        do {
            final long startBatch = _clock.nowMillis();

            updateEvents = _dao.getEvents(fetchSize);
            // Captured right after loading and later used as the cutoff for purging older copies
            // of the fetched events.
            final DateTime timeAfterLoadingBatch = _clock.now();

            if (!updateEvents.isEmpty()) {
                reportStatistics(updateEvents);
                // Duplicates collapse according to DBUpdateEvent equality; for example, 5 fetched
                // rows may yield 3 distinct entries, and both counts are logged.
                final ImmutableSet<DBUpdateEvent> distinctEntries = ImmutableSet.copyOf(updateEvents);

                LOG.info("Queue {}: Fetched {} entries ({} distinct) to process (took {} ms).", _queueName.name(),
                        Integer.valueOf(updateEvents.size()), Integer.valueOf(distinctEntries.size()),
                        Long.valueOf(_clock.nowMillis() - startBatch));

                try {
                    processEvents(distinctEntries, callback);
                } catch (final RuntimeException e) {
                    // Only RuntimeException is swallowed, so the loop continues with the next
                    // batch; other throwables propagate, but the finally block still runs first.
                    LOG.error(String.format("Queue %s: Failed to process events. We will skip them!", _queueName.name()), e);
                } finally {
                    // even if its only once, delete them, so we do not run
                    // into a loop
                    _dao.delete(updateEvents);
                    // Runs after the exact fetched rows are gone, removing matching entries older
                    // than the load time.
                    _dao.deleteEntriesOlderThan(distinctEntries, timeAfterLoadingBatch);
                }
            }
        } while (updateEvents.size() > 0);
    }

    /**
     * The set multimap also drops repeated item ids per type: (A,1), (A,2), (A,1), (B,1) becomes
     * callback(A,{1,2}) and callback(B,{1}).
     */
    private void processEvents(final ImmutableSet<DBUpdateEvent> events, final EventQueueProcessingCallback callback) {

        final ImmutableSetMultimap<UpdateEventType, ItemId> eventsByType = //
                events.stream().collect(ImmutableSetMultimap
                        .toImmutableSetMultimap(DBUpdateEvent::getEventType, DBUpdateEvent::getItemId));

        // The values are copied into ImmutableSets so the callback receives a Set. The transformed
        // map is a lazy view, evaluated once per entry during forEach.
        final Map<UpdateEventType, ImmutableSet<ItemId>> asMap = Maps.transformValues(eventsByType.asMap(),
                ids -> ImmutableSet.copyOf(ids));
        asMap.forEach(callback::processEventsOfType);
    }

    /**
     * Uses every fetched event, duplicates included, so the statistics reflect the raw rows
     * dequeued.
     */
    private void reportStatistics(final List<DBUpdateEvent> updateEvents) {
        final ImmutableList<DateTime> times = FluentIterable.from(updateEvents)
                .transform(new Function<DBUpdateEvent, DateTime>() {

                    @Override
                    public DateTime apply(final DBUpdateEvent input) {
                        return new DateTime(input.getCreatedAt());
                    }

                }).toList();
        _queueStatisticsService.itemsDequeued(_queueName, times);
    }
}
