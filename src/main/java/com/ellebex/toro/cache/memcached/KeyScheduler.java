/*
 * Runs callables on a fixed pool of five threads while keeping the tasks for any one key strictly
 * serial. addTask wraps each callable in a FutureTask and appends it to that key's TaskInfo queue.
 * The caller that creates the TaskInfo also submits a QueueWorker, which drains the queue in
 * batches and resubmits itself until it finds the queue empty while holding the key's lock. At
 * that point the worker marks the TaskInfo deleted and removes it from _taskMap. addTask retries
 * whenever it locks a deleted TaskInfo, so a task is not added to a retired queue.
 */
package com.ellebex.toro.cache.memcached;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for scheduling Futures which operate on particular keys.  Ensures that for a given key, only one thread
 * will be processing it at a time.
 *
 */
class KeyScheduler {

    private static final int NUM_WORKER_THREADS = 5;
    private static final Logger LOG = LoggerFactory.getLogger(KeyScheduler.class);

    private static final Logger QUEUE_WORKER_LOG = LoggerFactory.getLogger(QueueWorker.class);

    /**
     * Pairs a key's task queue with the lock that orders enqueueing against the worker's final
     * empty check. A TaskInfo marked deleted is skipped by addTask and ends its worker.
     */
    private static class TaskInfo implements Lock {
        private final Lock _lock = new ReentrantLock();
        private boolean _deleted = false;

        private final ConcurrentLinkedQueue<FutureTask<?>> _queue = new ConcurrentLinkedQueue<FutureTask<?>>();

        public TaskInfo() {

        }

        @Override
        public void lock() {
            _lock.lock();
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            _lock.lockInterruptibly();
        }

        @Override
        public Condition newCondition() {
            return _lock.newCondition();
        }

        @Override
        public boolean tryLock() {
            return _lock.tryLock();
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            return _lock.tryLock(time, unit);
        }

        @Override
        public void unlock() {
            _lock.unlock();
        }

        public boolean isDeleted() {
            return _deleted;
        }

        public void markDeleted() {
            _deleted = true;
        }

        public ConcurrentLinkedQueue<FutureTask<?>> getQueue() {
            return _queue;
        }
    }

    /**
     * Only the caller that inserted the TaskInfo schedules a worker, and the worker reschedules
     * itself. This single worker per TaskInfo is what keeps a key's tasks serial.
     */
    private class QueueWorker implements Runnable {

        private final TaskInfo _taskInfo;
        private final String _keyName;
        private boolean _finished = false;

        public QueueWorker(String key, TaskInfo taskInfo) {
            _keyName = key;
            _taskInfo = taskInfo;
        }

        @Override
        public void run() {

            try {
                QUEUE_WORKER_LOG.trace("Working on queue for key [{}]", _keyName);
                // The TaskInfo can already be deleted here if stopAllTasks ran while this worker
                // was waiting in the executor.
                if (_taskInfo.isDeleted()) {
                    QUEUE_WORKER_LOG.debug("TaskInfo for key [{}] marked as deleted. Quitting", _keyName);
                    _finished = true;
                    return;
                }

                final ConcurrentLinkedQueue<FutureTask<?>> queue = _taskInfo.getQueue();
                // At most five tasks run per pass, the same constant as the pool size. A busy key
                // therefore gives its pool thread back to other keys between passes.
                for (int i = 0; i < NUM_WORKER_THREADS; i++) {
                    FutureTask<?> task = queue.poll();

                    QUEUE_WORKER_LOG.trace("Running next task for key [{}] #{}", _keyName, i);
                    if (task == null) {
                        QUEUE_WORKER_LOG.trace("no more tasks");
                        break;
                    }

                    // FutureTask.run stores the callable's result or exception in the future, so a
                    // failing task does not end the worker.
                    task.run();

                    QUEUE_WORKER_LOG.trace("#{} finished", i);
                }

                QUEUE_WORKER_LOG.trace("Acquiring lock for [{}]", _keyName);
                try {
                    // Holding the lock makes the empty check atomic with addTask. A task enqueued
                    // before this point is seen, and any later addTask finds the TaskInfo deleted
                    // and creates a new one.
                    _taskInfo.lockInterruptibly();
                } catch (InterruptedException e) {
                    QUEUE_WORKER_LOG.warn("Interrupted", e);
                    Thread.currentThread().interrupt();
                    // _finished stays false here, so the finally block still tries to resubmit
                    // this worker.
                    return;
                }

                QUEUE_WORKER_LOG.trace("Acquired lock for [{}]", _keyName);
                try {
                    // by holding the lock we ensure that no new jobs are added to the queue
                    if (queue.isEmpty()) {
                        QUEUE_WORKER_LOG.trace("Key [{}] with queue {} has no more tasks. Removing from key queue", _keyName, queue);
                        _taskInfo.markDeleted();
                        _taskMap.remove(_keyName);
                        _finished = true;
                    }
                } finally {
                    _taskInfo.unlock();
                }

            } finally {
                // The same worker instance is resubmitted whenever the queue was not found empty.
                // The pass limit of five keeps each run short.
                if (!_finished) {
                    QUEUE_WORKER_LOG.trace("Key [{}] still has tasks. Rescheduling", _keyName);
                    try {
                        _executor.execute(this);
                    } catch (RejectedExecutionException e) {
                        // the executor may have been shut down meanwhile
                        QUEUE_WORKER_LOG.warn("Cannot add to executor! Assuming I'm in a dead executor. Dying", e);
                    }
                }
            }
        }

    }

    /**
     * Stores the task map
     */
    private final ConcurrentHashMap<String, TaskInfo> _taskMap = new ConcurrentHashMap<String, TaskInfo>();

    /**
     * Used for scheduling
     */
    private volatile ThreadPoolExecutor _executor = createExecutor();

    private static ThreadPoolExecutor createExecutor() {
        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor. Threads are
        // named KeyScheduler-0, KeyScheduler-1 and so on.
        return (ThreadPoolExecutor) Executors.newFixedThreadPool(NUM_WORKER_THREADS, new ThreadFactoryBuilder().setNameFormat(KeyScheduler.class.getSimpleName() + "-%d").build());
    }

    public <T> Future<T> addTask(String key, Callable<T> callable) {
        // Created on speculation: it only takes effect if putIfAbsent installs it. Whether the
        // TaskInfo finally used is this one later decides if this caller must start the worker.
        final TaskInfo myTaskInfo = new TaskInfo();

        LOG.debug("Adding task for key [{}]", key);

        TaskInfo taskInfo;
        boolean isDeleted;
        do {
            // putIfAbsent returns the existing TaskInfo, or null when ours was inserted.
            taskInfo = _taskMap.putIfAbsent(key, myTaskInfo);
            if (null == taskInfo) {
                LOG.trace("No tasks for [{}] yet", key);
                taskInfo = myTaskInfo;
            }

            // obtain the lock for this key, so we don't allow anyone else to write to the queue
            taskInfo.lock();
            isDeleted = taskInfo.isDeleted();
            // A deleted TaskInfo is leaving or has left the map, so the loop retries until it
            // locks a live one. On a retry it may insert myTaskInfo itself.
            if (isDeleted) {
                LOG.debug("aquired lock for [{}], but TaskInfo is marked as deleted, releasing lock and trying again", key);
                taskInfo.unlock();
            }
        } while (isDeleted);

        LOG.trace("Got lock for [{}]", key);

        FutureTask<T> task;
        try {
            task = new FutureTask<T>(callable);

            final ConcurrentLinkedQueue<FutureTask<?>> queue = taskInfo.getQueue();
            queue.add(task);

            LOG.trace("added task for [{}] to queue {}", key, queue);

        } finally {
            LOG.trace("releasing lock on [{}]", key);
            taskInfo.unlock();
        }

        // if we are the first one to add a task, we need to kick off the
        // processing
        if (taskInfo == myTaskInfo) {
            LOG.trace("was first task for [{}]", key);
            boolean success;

            // A rejection is retried until the executor accepts. Each attempt rereads the volatile
            // field, so it reaches the new executor that stopAllTasks installs.
            do {
                try {
                    LOG.trace("Scheduling [{}]", key);
                    _executor.execute(new QueueWorker(key, taskInfo));
                    success = true;
                } catch (RejectedExecutionException e) {
                    LOG.warn("Cannot add to executor, retrying", e);
                    success = false;
                }
            } while (!success);
        }

        return task;
    }

    /**
     * Stops all tasks currently scheduled.  This will attempt to terminate the
     * thread pool, even if there are tasks currently running.  Note that may
     * result in threads waiting for get() on the future in eternity.
     */
    public void stopAllTasks() {
        // shutdownNow interrupts running workers and drops queued ones. The loop below then marks
        // every TaskInfo deleted, so surviving workers quit and addTask does not enqueue onto
        // them.
        _executor.shutdownNow();

        for (Map.Entry<String, TaskInfo> entry : _taskMap.entrySet()) {
            boolean holdingLock = false;
            final TaskInfo taskInfo = entry.getValue();
            try {
                // The lock wait is capped at 100 ms. The TaskInfo is marked deleted even when the
                // lock was not obtained.
                holdingLock = taskInfo.tryLock(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LOG.warn("Interrupted", e);
                Thread.currentThread().interrupt();
            }

            try {
                taskInfo.markDeleted();
            } finally {
                if (holdingLock) {
                    taskInfo.unlock();
                }
            }
        }

        _taskMap.clear();

        // A fresh executor lets addTask keep working after a stop.
        _executor = createExecutor();
    }

    /**
     * Shuts down the scheduler, waiting up to one minute for the executor to terminate.
     */
    public void shutdown() {
        // rely upon a tested implementation
        MoreExecutors.shutdownAndAwaitTermination(_executor, 1L, TimeUnit.MINUTES);
    }
}
