package de.braretix.onx.monitoring.business;

import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.monitoring.business.model.QueueStatistics;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Collects statistics for internal queues like
 * search-index, update-event, etc.
 */
@ParametersAreNonnullByDefault
public interface QueueStatisticsService {

  /**
   * Notifies the service about items which were dequeued from the queue.
   * The service updates the statistical data for the given queue.
   */
  void itemsDequeued(QueueName queueName, Iterable<DateTime> queuedTimestamps);

  /**
   * Resets statistical data for the given queue.
   */
  void reset(QueueName queueName);

  /**
   * Returns statistics for the given queue.
   *
   * @param queueName name of queue
   * @return statistical data
   */
  @Nonnull
  QueueStatistics getStatistics(QueueName queueName);

}
