/*
 * Creates single-value caches: background-refreshed ones when the cache.warmupcache.activated
 * property is true, its default, and pass-through ones otherwise. Each refreshed cache is
 * remembered so that destroy, called by Spring at shutdown, stops its thread.
 */
package de.braretix.onx.common.cache;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SingleValueWarmedUpCacheFactoryImpl implements SingleValueWarmedUpCacheFactory, DisposableBean
{
    private final boolean _warmupCacheActivated;
    /**
     * Only caches with a polling thread are tracked; pass-through caches hold no thread and need
     * no cleanup.
     */
    private final List<SingleValueWarmedUpCache<?>> _singleValueWarmedUpCaches;

    @Autowired
    public SingleValueWarmedUpCacheFactoryImpl(
            @Value("${cache.warmupcache.activated:true}") final boolean warmupCacheActivated)
    {
        _warmupCacheActivated = warmupCacheActivated;
        _singleValueWarmedUpCaches = Lists.newArrayList();
    }

    @Override
    public <T> SingleValueCache<T> create(final String threadName,
            final long pollingInterval,
            final Supplier<T> supplier)
    {
        // The flag is fixed at construction, so every cache made by one factory is of the same
        // kind.
        return _warmupCacheActivated
            ? createAndAddSingleValueWarmedUpCache(threadName, pollingInterval, supplier)
            : new NonCachingSingleValueCache<T>(supplier);
    }

    private <T> SingleValueWarmedUpCache<T> createAndAddSingleValueWarmedUpCache(final String threadName,
            final long pollingInterval,
            final Supplier<T> supplier)
    {
        final SingleValueWarmedUpCache<T> result = new SingleValueWarmedUpCache<T>(threadName,
                pollingInterval, supplier);
        _singleValueWarmedUpCaches.add(result);
        return result;
    }

    @Override
    public void destroy() throws Exception
    {
        // Shuts down each tracked cache's executor; a cache whose executor is already shut down is
        // skipped inside its own destroy.
        for (final SingleValueWarmedUpCache<?> cache : _singleValueWarmedUpCaches)
        {
            cache.destroy();
        }
    }
}
