/*
 * Serialises work on task filters across processes with ZooKeeper mutexes through Curator, mapping
 * each filter id by hash onto a fixed number of lock paths. acquireAndExecute builds a mutex for
 * that path, waits up to the configured timeout and runs the supplier while holding it, releasing
 * in a finally block. A timed-out wait throws TaskFilterLockedException, while a ZooKeeper error
 * during acquiring runs the supplier without any lock.
 */
package de.braretix.onx.tasks.business.impl;

import de.braretix.onx.tasks.business.TaskFilterLockService;
import de.braretix.onx.tasks.business.model.TaskFilterLockedException;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class TaskFilterLockServiceImpl implements TaskFilterLockService {
    private static final Logger LOG = LoggerFactory.getLogger(TaskFilterLockServiceImpl.class);

    private static final String ZOOKEEPER_PATH_PREFIX = "/just/task/filterLock/";

    private final CuratorFramework _zookeeperClient;

    private final int _timeOutSeconds;

    /**
     * Count of distinct lock paths; filters whose hashes give the same remainder share one lock
     * and block each other.
     */
    private final int _numberOfLocks;

    @Autowired
    public TaskFilterLockServiceImpl(
            CuratorFramework zookeeperClient,
            @Value("${just.task.filterLock.timeout:10}") int timeOutSeconds,
            @Value("${just.task.filterLock.lockcount:101}") int lockcount) {
        _zookeeperClient = zookeeperClient;
        // a timeout of 0 means no waiting for a lock, so we can't use it
        _timeOutSeconds = Math.max(timeOutSeconds, 1);
        // similar the number of locks cannot be 0, otherwise we cannot lock anything.
        _numberOfLocks = Math.max(lockcount, 1);
    }

    @Override
    public <R> R acquireAndExecute(@Nullable String taskFilterId, Supplier<R> f) {
        InterProcessMutex mutex = new InterProcessMutex(_zookeeperClient,
                ZOOKEEPER_PATH_PREFIX + lockId(taskFilterId));
        boolean lockAcquired;
        try {
            // acquire returns false when the timeout passes without the lock and true once it is
            // held; exceptions here come from the ZooKeeper call.
            lockAcquired = mutex.acquire(_timeOutSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            // in case of exceptions while calling zookeeper, we let the usecase proceed without lock
            // and log a warning
            LOG.warn("Catched Excpetion while aquiring lock for task filter " + taskFilterId
                    + ", ignoring the lock, but expect errors!", e);
            return f.get();
        }

        // Another holder kept the lock past the timeout, so the supplier is not run and the caller
        // gets the exception.
        if (!lockAcquired) {
            throw new TaskFilterLockedException();
        }

        try {
            return f.get();
        } finally {
            // Release errors are only logged, so they neither hide an exception from the supplier
            // nor replace its result.
            try {
                mutex.release();
            } catch (Exception e) {
                // nothing we can do here.
                LOG.warn("Catched Exception during release of lock for task filter " + taskFilterId
                        + ", expect further errors!", e);
            }
        }
    }

    /**
     * A null filter id uses lock 0, shared with ids whose hash maps to 0. String.hashCode can be
     * negative and Java's % keeps the sign, so with 101 locks a hash of -205 gives -3; lock ids
     * thus range from -100 to 100.
     */
    private int lockId(@Nullable String taskFilterId) {
        if (taskFilterId == null) {
            return 0;
        } else {
            return taskFilterId.hashCode() % _numberOfLocks;
        }
    }
}
