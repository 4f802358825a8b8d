/*
 * Provides an EhcacheClient, keyed by EhCacheName, that keeps nothing. get misses with null and
 * getBulk gives an empty map. Each add, delete, deleteKeys and flush returns the shared TrueFuture
 * instance without touching any store. Unlike the generic pass-through client it carries no Spring
 * stereotype, so component scanning does not pick it up.
 */
package com.ellebex.toro.cache.nocache;

import com.ellebex.toro.cache.TrueFuture;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Future;

public class NocachingEhcacheClientImpl implements EhcacheClient {
    @Override
    public <T> T get(final EhCacheName cacheName, final String key) throws ClassCastException {
        // With this client, a read-through service such as LanguageServiceImpl reloads from its
        // DAO on every call.
        return null;
    }

    @Override
    public <T> Map<String, T> getBulk(final EhCacheName cacheName, final Collection<String> keys) throws ClassCastException {
        return ImmutableMap.of();
    }

    @Override
    public Future<Boolean> add(final EhCacheName cacheName, final String key, final Object o) {
        return TrueFuture.INSTANCE;
    }

    @Override
    public Future<Boolean> delete(final EhCacheName cacheName, final String key) {
        return TrueFuture.INSTANCE;
    }

    @Override
    public Future<Boolean> deleteKeys(final EhCacheName cacheName, final Iterable<String> stringKeys) {
        return TrueFuture.INSTANCE;
    }

    @Override
    public void deleteAll(final EhCacheName cacheName) {
        // NOP
    }

    @Override
    public boolean isDeleteAllByCacheNameAllowed() {
        // Reports true because deleteAll here has nothing to remove.
        return true;
    }

    @Override
    public Future<Boolean> flush() {
        return TrueFuture.INSTANCE;
    }
}
