/*
 * Runs a supplied piece of work while holding a ZooKeeper inter-process mutex that Curator builds
 * from a fixed path prefix and a lock id. The public method always uses the id "import". It waits
 * for the lock up to a configured number of seconds and throws ImportException if that time runs
 * out. If acquiring throws, the work runs anyway without the lock. The lock is released in a
 * finally block, and release failures are only logged.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("importProcessLockService")
public class ZookeeperImportProcessLockService implements ImportProcessLockService {

  private static final Logger LOG = LoggerFactory.getLogger(ZookeeperImportProcessLockService.class);

  /**
   * Prefix of the ZooKeeper paths of the distributed locks that keep import processes from running concurrently.
   */
  private static final String ZOOKEEPER_PATH_PREFIX = "/just/import/locks/";

  private final CuratorFramework _zookeeperClient;

  private final int _timeOutSeconds;

  @Autowired
  public ZookeeperImportProcessLockService(
      final CuratorFramework zookeeperClient,
      @Value("${just.import.processLock.timeout:1}") final int timeOutSeconds) {

    _zookeeperClient = zookeeperClient;
    // Clamps the timeout to at least one second, so a configured 0 or -5 becomes 1.
    _timeOutSeconds = Math.max(timeOutSeconds, 1);
  }

  @Override
  public <R> R acquireAndExecute(
      final Supplier<R> f)
      throws ImportException {
    return acquireAndExecute("import", f);
  }

  private <R> R acquireAndExecute(
      final @Nullable String lockId,
      final Supplier<R> f)
      throws ImportException {
    // A new mutex object is built for each call, on the path "/just/import/locks/import" for the
    // public entry point.
    final InterProcessMutex mutex = new InterProcessMutex(_zookeeperClient, ZOOKEEPER_PATH_PREFIX + lockId);

    final boolean lockAcquired;
    try {
      lockAcquired = mutex.acquire(_timeOutSeconds, TimeUnit.SECONDS);
    } catch (final Exception e) {
      // only log locking-exception. We don't know whether the mutex was acquired or not!
      LOG.warn("Catched exception while aquiring lock for import process " + lockId + ", ignoring the lock, but expect errors!", e);
      // Runs the work without any lock held.
      return f.get();
    }

    // False means the timeout elapsed while another holder kept the lock.
    if (!lockAcquired) {
      throw new ImportException("Could not acquire lock for import process " + lockId
          + ", probably an import process is already running.");
    }

    try {
      return f.get();
    } finally {
      // Release errors are swallowed so they cannot replace the work's result or its exception.
      try {
        mutex.release();
      } catch (final Exception e) {
        LOG.warn("Catched Exception during release of lock for import process " + lockId + ", expect further errors!",
            e);
      }
    }
  }
}
