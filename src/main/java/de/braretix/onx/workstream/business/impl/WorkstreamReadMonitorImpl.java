package de.braretix.onx.workstream.business.impl;

import de.braretix.onx.workstream.business.WorkstreamReadMonitor;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.LongAdder;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Counts workstream read and newest-message cache activity in memory, one counter per kind. Every
 * request kind also adds to TOTAL_REQUESTS, and the request kinds ending in _PARAMS add their
 * parameter count to TOTAL_REQUESTS_EXISTING_PARAMS, the cache misses ending in _PARAMS to
 * TOTAL_REQUESTS_UNKNOWN_PARAMS. The counters are written to the debug log every LOG_INTERVAL
 * requests.
 */
@Service
public class WorkstreamReadMonitorImpl implements WorkstreamReadMonitor {

  private static final Logger LOG = LoggerFactory.getLogger(WorkstreamReadMonitorImpl.class);

  /**
   * Number of requests between two log lines with the counter values.
   */
  private static final long LOG_INTERVAL = 10000;

  private final Map<What, LongAdder> _counters = new EnumMap<>(What.class);

  public WorkstreamReadMonitorImpl() {
    for (final What what : What.values()) {
      _counters.put(what, new LongAdder());
    }
  }

  @Override
  public void count(@Nonnull final What what) {
    count(what, 1);
  }

  @Override
  public void count(@Nonnull final What what, final int num) {
    _counters.get(what).add(num);
    switch (what) {
      case WORKSTREAM_READ_REQUEST:
      case NEWEST_INDIRECT_REQUESTS:
      case NEWEST_DIRECT_REQUESTS:
        _counters.get(What.TOTAL_REQUESTS).add(num);
        logIfDue();
        break;
      case WORKSTREAM_READ_REQUEST_PARAMS:
      case NEWEST_INDIRECT_REQUESTS_PARAMS:
      case NEWEST_DIRECT_REQUESTS_PARAMS:
        _counters.get(What.TOTAL_REQUESTS_EXISTING_PARAMS).add(num);
        break;
      case WORKSTREAM_READ_CACHE_MISS_PARAMS:
      case NEWEST_INDIRECT_CACHE_MISS_PARAMS:
      case NEWEST_DIRECT_CACHE_MISS_PARAMS:
        _counters.get(What.TOTAL_REQUESTS_UNKNOWN_PARAMS).add(num);
        break;
      default:
        break;
    }
  }

  private void logIfDue() {
    if (LOG.isDebugEnabled() && _counters.get(What.TOTAL_REQUESTS).sum() % LOG_INTERVAL == 0) {
      LOG.debug("workstream read counters: {}", this);
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    for (final Map.Entry<What, LongAdder> entry : _counters.entrySet()) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(entry.getKey().name()).append('=').append(entry.getValue().sum());
    }
    return sb.toString();
  }
}
