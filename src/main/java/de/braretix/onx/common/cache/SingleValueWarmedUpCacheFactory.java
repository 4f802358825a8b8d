package de.braretix.onx.common.cache;

import com.google.common.base.Supplier;

/**
 * The pollingInterval is also the longest wait before an invalidated value is recomputed.
 */
public interface SingleValueWarmedUpCacheFactory
{
    /**
     * Creates a new single value cache.<p/>
     *
     * Will spawn a new thread every time it is called, so this method should not be called to often.
     *
     * @param threadName
     *            The threads spawned by the cache will have names starting with {@code threadName}.
     * @param pollingInterval
     *            The interval between two calls to {@code supplier} (in milliseconds).
     */
    <T> SingleValueCache<T> create(final String threadName,
            final long pollingInterval,
            final Supplier<T> supplier);
}
