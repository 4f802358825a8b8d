// Stand-in for the maker's toolbox library (not served by any registry): a background thread that
// runs a task over and over until it is cancelled.
package de.braretix.toolbox.concurrent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts a daemon thread on construction that runs the task again as soon as it returns. A task
 * that throws is reported to the exception handler (by default logged) and then run again.
 * {@link #cancel()} ends the loop: it runs the finish actions (e.g. waking up a blocking call in
 * the task) and interrupts the thread; the current run is not waited for.
 */
public class RepeatingThread {

    private static final Logger LOG = LoggerFactory.getLogger(RepeatingThread.class);

    private final Runnable _task;
    private final Thread _thread;
    private final List<Runnable> _finishActions = new CopyOnWriteArrayList<>();
    private volatile Consumer<? super Throwable> _exceptionHandler;
    private volatile boolean _cancelled;

    /**
     * Creates and starts the thread.
     *
     * @param name the thread's name
     * @param task the task to run repeatedly
     */
    public RepeatingThread(final String name, final Runnable task) {
        _task = task;
        _exceptionHandler = e -> LOG.error("error in thread {}", name, e);
        _thread = new Thread(this::loop, name);
        _thread.setDaemon(true);
        _thread.start();
    }

    /**
     * Sets what to do with an exception thrown by the task (instead of logging it).
     *
     * @return this
     */
    public RepeatingThread onException(final Consumer<? super Throwable> handler) {
        _exceptionHandler = handler;
        return this;
    }

    /**
     * Adds an action that {@link #cancel()} runs, on the cancelling thread.
     *
     * @return this
     */
    public RepeatingThread onFinish(final Runnable action) {
        _finishActions.add(action);
        return this;
    }

    /**
     * Stops the loop after the current run of the task.
     */
    public void cancel() {
        if (_cancelled) {
            return;
        }
        _cancelled = true;
        for (final Runnable action : _finishActions) {
            action.run();
        }
        _thread.interrupt();
    }

    private void loop() {
        while (!_cancelled) {
            try {
                _task.run();
            } catch (final Throwable e) {
                if (_cancelled) {
                    return;
                }
                _exceptionHandler.accept(e);
            }
        }
    }
}
