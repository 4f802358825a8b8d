/*
 * Common contract for cache accessors: a single lookup plus invalidation of keys, either
 * asynchronously through a Future or by blocking until done.
 */
package de.braretix.onx.common.cache;

import java.util.concurrent.Future;

import org.jspecify.annotations.Nullable;

public interface CacheAccessor<I, O> {
    Future<Boolean> invalidateKey(final I key);
    void invalidateKeyAndWait(final I key);
    Future<Boolean> invalidateKeys(final Iterable<? extends I> keys);
    void invalidateKeysAndWait(final Iterable<? extends I> keys);
    void invalidateAll();
    @Nullable O getSingle(I input);
}
