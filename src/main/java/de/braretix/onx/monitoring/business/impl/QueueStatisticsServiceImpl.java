/*
 * Keeps per-queue running statistics on how long items waited before being dequeued, and combines
 * them with each queue's live size on request. Callers report dequeued batches with their enqueue
 * timestamps; each wait is measured against one clock reading per batch and folded into an
 * accumulator created lazily in a HashMap. The map is guarded by this instance's monitor, while
 * the live size comes from the service that owns each queue and is queried outside the lock. reset
 * drops a queue's accumulator, so its next snapshot shows zeros apart from the size.
 */
package de.braretix.onx.monitoring.business.impl;

import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.message.search.business.ChatSearchService;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.monitoring.business.model.QueueStatistics;
import de.braretix.onx.searchnew.business.ConversationSearchIndexService;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.visibility.business.VisibilityService;
import de.braretix.toolbox.clock.Clock;

import java.util.HashMap;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueueStatisticsServiceImpl implements QueueStatisticsService {

  @Autowired
  private UpdateEventHandler _updateEventHandler;

  @Autowired
  private SearchIndexService _searchIndexService;

  @Autowired
  private ChatSearchService _chatSearchService;

  @Autowired
  private ConversationSearchIndexService _conversationSearchIndexService;

  @Autowired
  private VisibilityService _visibilityService;

  @Autowired
  private Clock _clock;

  /**
   * Mutable accumulator that is only touched while holding the service's monitor, so it needs no
   * synchronization of its own.
   */
  private static final class Statistics {

    private long _processed = 0;
    private long _maxTime = 0;
    private long _minTime = 0;
    private long _avgTime = 0;

    public void update(long timeInQueue) {
      _maxTime = Math.max(_maxTime, timeInQueue);
      // Rebuilds the total from the previous mean times the count; for example, a mean of 100 over
      // 2 items plus a wait of 70 gives (200 + 70) / 3 = 90. The result is truncated to a long at
      // each step.
      _avgTime = (long) ((double)(_avgTime * _processed + timeInQueue) / (_processed+1));
      // The first item sets the minimum directly, because the initial 0 would otherwise stay the
      // minimum forever.
      _minTime = (_processed == 0) ? timeInQueue : Math.min(_minTime, timeInQueue);
      _processed++;
    }

    @Nonnull
    public QueueStatistics toQueueStatistics(long currentQueueSize) {
      return new QueueStatistics(_processed, _maxTime, _minTime, _avgTime, currentQueueSize);
    }
  }

  /**
   * HashMap is not thread-safe, so every access happens inside a synchronized method or block.
   */
  private final HashMap<QueueName, Statistics> _statisticsMap = new HashMap<>();

  @Override
  public synchronized void itemsDequeued(QueueName queueName, Iterable<DateTime> queuedTimestamps) {
    Statistics statistics = _statisticsMap.get(queueName);
    if (statistics == null) {
      statistics = new Statistics();
      _statisticsMap.put(queueName, statistics);
    }
    // One reading for the whole batch, so every item in it is measured against the same dequeue
    // moment.
    DateTime dequeueTime = _clock.now();
    for (DateTime queuedTimestamp : queuedTimestamps) {
      // Wait in milliseconds; it is negative if a timestamp lies after the clock reading.
      long timeInQueue = dequeueTime.getMillis() - queuedTimestamp.getMillis();
      statistics.update(timeInQueue);
    }
  }

  @Override
  public synchronized void reset(QueueName queueName) {
    _statisticsMap.remove(queueName);
  }

  @Override
  public QueueStatistics getStatistics(QueueName queueName) {
    // Read before taking the lock, so the call into the owning service does not hold the monitor
    // that itemsDequeued and reset need.
    long size = getCurrentQueueSize(queueName);
    synchronized (this) {
      Statistics statistics = _statisticsMap.get(queueName);
      if (statistics == null) {
        // A queue with no recorded data yields zero counters, and the empty accumulator is not
        // stored.
        statistics = new Statistics();
      }
      return statistics.toQueueStatistics(size);
    }
  }

  private long getCurrentQueueSize(@Nonnull QueueName queueName) {
    switch (queueName) {
      case SEARCH_INDEX:
        return _searchIndexService.getQueueSize();
      case UPDATE_EVENT:
        return _updateEventHandler.getQueueSize();
      case CHAT_SEARCH:
        return _chatSearchService.getQueueSize();
      case CONVERSATION_SEARCH:
        return _conversationSearchIndexService.getQueueSize();
      case ITEM_VISIBILITY:
        return _visibilityService.getQueueSize();
      // Covers any QueueName constant without a case above, whose size is then reported as 0.
      default:
        return 0;
    }
  }

}
