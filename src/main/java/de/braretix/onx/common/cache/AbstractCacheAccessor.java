package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.TrueFuture;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.common.fastcopy.FastCopyUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for all accessors. Keys become cache strings through keyToString, and batches larger than
 * the pass-through limit are not handled key by key.
 */
abstract class AbstractCacheAccessor<C extends CacheName, I, O> implements CacheAccessor<I, O> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractCacheAccessor.class);

    protected final CacheClient<? super C> _cache;

    protected final C _name;

    private int _passThroughLimit;

    /**
     * Creates cache accessor for a given cache.
     *
     * @param cache
     *            cache client to use
     * @param name
     *            cache name to use
     */
    AbstractCacheAccessor(@Nonnull final CacheClient<? super C> cache, @Nonnull final C name) {
        _cache = cache;
        _name = name;
        // EhCache names carry their own limit. All other cache names use 1000.
        if (name instanceof EhCacheName) {
            _passThroughLimit = ((EhCacheName) name).getPassThroughLimit();
        } else {
            _passThroughLimit = 1000;
        }
    }

    /**
     * With a limit of 1000, 1001 keys count as pass-through and 1000 do not. Iterables that are
     * not collections are fully iterated to count them.
     */
    protected boolean isPassThrough(@Nonnull final Iterable<? extends I> keys) {
        return Iterables.size(keys) > _passThroughLimit;
    }

    @Override
    public final Future<Boolean> invalidateKey(final I key) {
        return _cache.delete(_name, keyToString(key));
    }

    @Override
    public final void invalidateKeyAndWait(I key) {
        // An interrupted wait (interrupt status kept) or a failed deletion is rethrown as
        // ServiceException.
        try {
            invalidateKey(key).get();
        } catch (InterruptedException e) {
            // Restore the interrupt status for the caller
            Thread.currentThread().interrupt();
            throw new ServiceException(e);
        } catch (ExecutionException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public final Future<Boolean> invalidateKeys(final Iterable<? extends I> keys) {
        // Above the limit, the whole cache is cleared in one call instead of deleting each key.
        // This happens only if the client allows it. Otherwise every key is deleted individually,
        // however many there are.
        if (_cache.isDeleteAllByCacheNameAllowed() && isPassThrough(keys)) {
            _cache.deleteAll(_name);
            return TrueFuture.INSTANCE;
        }
        // Duplicate keys collapse before their cache strings are built.
        return _cache.deleteKeys(_name, this.createKeys(ImmutableSet.copyOf(keys)));
    }

    @Override
    public final void invalidateKeysAndWait(Iterable<? extends I> keys) {
        try {
            invalidateKeys(keys).get();
        } catch (InterruptedException e) {
            // Restore the interrupt status for the caller
            Thread.currentThread().interrupt();
            throw new ServiceException(e);
        } catch (ExecutionException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void invalidateAll() {
        _cache.deleteAll(_name);
    }

    /**
     * Creates a set of cache keys for all objects in a given sample.
     *
     * @param keys
     *            objects to create keys for
     * @return set of all cache keys for the non-{@code null} objects in keys
     */
    @Nonnull
    protected final ImmutableSet<String> createKeys(@Nonnull final Iterable<? extends I> keys) {
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        for (final I key : keys) {
            if (key != null) {
                result.add(keyToString(key));
            }
        }
        return result.build();
    }

    /**
     * Extracts the cache key for a given object.
     *
     * @param key
     *            key to convert
     * @return the cache representation of the key
     */
    @Nonnull
    protected abstract String keyToString(@Nonnull final I key);

    /**
     * A copy failure is logged and rethrown as IllegalArgumentException.
     */
    @Nonnull
    protected static <T> T fastCopy(@Nonnull final T o) {
        try {
            return FastCopyUtils.copy(o);
        } catch (final FastCopyUtils.FastCopyException e) {
            LOG.error(e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }
    }

}
