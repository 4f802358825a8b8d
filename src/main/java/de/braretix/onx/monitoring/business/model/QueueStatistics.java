/*
 * Immutable snapshot of one queue's statistics: the number of processed items, the maximum,
 * minimum and mean wait, and the queue size at the moment of the snapshot.
 * QueueStatisticsServiceImpl fills the times in milliseconds and reports zeros for a queue with no
 * recorded data.
 */
package de.braretix.onx.monitoring.business.model;

import com.google.common.base.MoreObjects;

public class QueueStatistics {

  private final long _processed;
  private final long _maxTime;
  private final long _minTime;
  private final long _avgTime;
  /**
   * Taken from the queue's owning service when the snapshot is made, independent of the counters
   * above.
   */
  private final long _size;

  public QueueStatistics(long processed, long maxTime, long minTime, long avgTime, long size) {
    _processed = processed;
    _maxTime = maxTime;
    _minTime = minTime;
    _avgTime = avgTime;
    _size = size;
  }

  public long getProcessed() {
    return _processed;
  }

  public long getMaxTime() {
    return _maxTime;
  }

  public long getMinTime() {
    return _minTime;
  }

  public long getAvgTime() {
    return _avgTime;
  }

  public long getSize() {
    return _size;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("processedd", _processed)
            .add("maxTime", _maxTime)
            .add("minTime", _minTime)
            .add("avgTime", _avgTime)
            .add("size", _size)
            .toString();
  }
}
