/*
 * Serves one precomputed value to readers without blocking them; invalidate only raises a flag,
 * and a single background thread, polling at a fixed delay, recomputes the value once it sees the
 * flag. Readers get the old value until then.
 */
package de.braretix.onx.common.cache;

import com.google.common.base.Supplier;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleValueWarmedUpCache<T> implements SingleValueCache<T>
{
    private static final Logger LOG = LoggerFactory.getLogger(SingleValueWarmedUpCache.class);
    private final Supplier<T> _supplier;
    /**
     * Volatile so readers see a value written by the background thread.
     */
    private volatile T _value;
    private final AtomicBoolean _valueIsInvalid = new AtomicBoolean(false);
    private final ScheduledExecutorService _executorService;

    private final Runnable _createValueRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // getAndSet clears the flag atomically, so an invalidate arriving mid-recompute is
            // kept for the next poll.
            if (_valueIsInvalid.getAndSet(false))
            {
                try
                {
                    _value = _supplier.get();
                }
                catch (final RuntimeException e)
                {
                    // A failed recompute keeps the old value and, with the flag already cleared,
                    // is not retried until invalidated again.
                    LOG.error("Error while calculating value", e);
                }
            }
        }
    };

    SingleValueWarmedUpCache(final String threadName,
            final long pollingInterval,
            final Supplier<T> supplier)
    {
        _supplier = supplier;
        // The first value is computed on the caller's thread; an exception from the supplier
        // escapes before the executor exists.
        _value = _supplier.get();

        _executorService = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setNameFormat(threadName + "-%d").build());

        _executorService.scheduleWithFixedDelay(_createValueRunnable,
                pollingInterval, pollingInterval, TimeUnit.MILLISECONDS);
    }

    @Override
    public T get()
    {
        return _value;
    }

    @Override
    public void invalidate()
    {
        _valueIsInvalid.set(true);
    }

    /**
     * Stops the single thread executor used by the cache.
     */
    public void destroy()
    {
        if (!_executorService.isShutdown() && !_executorService.isTerminated())
        {
            _executorService.shutdown();
        }
    }
}
