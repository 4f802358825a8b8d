/*
 * Holds one failed/not-failed flag for the import queue in an AtomicBoolean, so a value set on one
 * thread is seen by readers on other threads without locking.
 */
package de.braretix.onx.monitoring.business;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.stereotype.Service;

/**
 * Simple injectable class to determine if the import queue has failed.
 */
@Service
public class ImportQueueStatusFlag {

  private final AtomicBoolean _failed = new AtomicBoolean(false);

  /**
   * Builds a fresh instance with the flag already set, separate from the Spring-managed one.
   */
  @VisibleForTesting
  public static ImportQueueStatusFlag isFailed(boolean failed) {
    ImportQueueStatusFlag status = new ImportQueueStatusFlag();
    status.setFailed(failed);
    return status;
  }

  public boolean isFailed() {
    return _failed.get();
  }

  public void setFailed(boolean failed) {
    _failed.set(failed);
  }

}
