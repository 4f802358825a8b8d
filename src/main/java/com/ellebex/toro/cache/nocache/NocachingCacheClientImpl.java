/*
 * Implements the generic cache client as a pass-through that stores nothing. Each lookup misses
 * and each write or delete reports the shared TrueFuture result without keeping any data, so any
 * read-through caller falls back to its own source every time. It is registered as a Spring
 * service.
 */
package com.ellebex.toro.cache.nocache;

import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.TrueFuture;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Future;

import org.springframework.stereotype.Service;

@Service
public class NocachingCacheClientImpl implements NocachingCacheClient {
    @Override
    public <T> T get(final CacheName cacheName, final String key) throws ClassCastException {
        // Null signals a miss, so a caller that loads and re-adds on null reaches its source on
        // every call.
        return null;
    }

    @Override
    public boolean isDeleteAllByCacheNameAllowed() {
        // A by-name delete is allowed because deleteAll has nothing to remove.
        return true;
    }

    @Override
    public <T> Map<String, T> getBulk(final CacheName cacheName, final Collection<String> keys) throws ClassCastException {
        // An empty immutable map means no key was found, and callers cannot add entries to it.
        return ImmutableMap.of();
    }

    @Override
    public Future<Boolean> add(final CacheName cacheName, final String key, final Object o) {
        // The single shared TrueFuture instance is returned from each write and delete, so no
        // object is created per call.
        return TrueFuture.INSTANCE;
    }

    @Override
    public Future<Boolean> delete(final CacheName cacheName, final String key) {
        return TrueFuture.INSTANCE;
    }

    @Override
    public Future<Boolean> deleteKeys(final CacheName cacheName, final Iterable<String> stringKeys) {
        return TrueFuture.INSTANCE;
    }

    @Override
    public Future<Boolean> flush() {
        return TrueFuture.INSTANCE;
    }

    @Override
    public void deleteAll(final CacheName cacheName) {
        // NOP
    }
}
