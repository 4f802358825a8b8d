/*
 * Declares the memcached-side cache operations on top of CacheClient keyed by CacheName. Reads by
 * CacheKey may return null, and writes and deletes return a Future carrying a success flag.
 */
package com.ellebex.toro.cache.memcached;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Cache interface for a memcached setup.
 *
 */
public interface MemcachedClientCache extends CacheClient<CacheName> {

    /**
     * Its throws clause matches a blocking Future.get with a timeout.
     */
    public void testCache() throws InterruptedException, ExecutionException, TimeoutException;

    @CheckForNull
    public <T> T get(@Nonnull final CacheKey key);

    @Nonnull
    public Future<Boolean> add(@Nonnull final CacheKey key, @Nonnull final Object value);

    /**
     * Deletes the given key from the cache.
     *
     * @param key the CacheKey
     */
    @Nonnull
    public Future<Boolean> delete(@Nonnull final CacheKey key);

    /**
     * Adds an object with expiration.
     */
    @Nonnull
    public Future<Boolean> add(@Nonnull final CacheKey key, @Nonnull final Object value, final long expiration);

    @Nonnull
    public Future<Boolean> set(@Nonnull final CacheKey key, @Nonnull final Object value);

    public Future<Boolean> set(@Nonnull final CacheKey key, @Nonnull final Object value, final long expiration);

    /**
     * Accepts keys of any CacheKey subtype and returns the results keyed by CacheKey.
     */
    @Nonnull
    public <T> Map<CacheKey, T> getBulk(@Nonnull Iterable<? extends CacheKey> keys);

    /**
     * These overloads address an entry by CacheName and a plain string key instead of a CacheKey.
     * Unlike the CacheKey forms, they carry no non-null marks on key and value.
     */
    public Future<Boolean> add(@Nonnull final CacheName cacheName, final String key, final Object value, final long expiration);

    public Future<Boolean> set(@Nonnull final CacheName cacheName, final String key, final Object value);

    public Future<Boolean> set(@Nonnull final CacheName cacheName, final String key, final Object value, final long expiration);
}
