/*
 * Provides a memcached-backed cache in which every value is stored inside a wrapper that carries
 * its own logical expiry, in epoch seconds, and a stale flag. A custom transcoder serializes the
 * wrapper as a 9-byte header followed by the inner payload, and sets a flag bit to mark it. Keys
 * are built as cacheName#key. Single-key get, add, set and delete run as tasks on a key scheduler
 * keyed by that full key, and their futures are returned or awaited with a timeout. getBulk calls
 * the client directly. The physical memcached lifetime is the logical one plus one minute, so
 * expired entries can still be read, marked stale, and replaced by a later add.
 */
package com.ellebex.toro.cache.memcached;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.TrueFuture;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.common.concurent.CollectedBooleanFuture;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.CachedData;
import net.spy.memcached.DefaultConnectionFactory;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.transcoders.Transcoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("PMD.GodClass")
public class MemcachedClientCacheImpl implements MemcachedClientCache, DisposableBean {

    /**
     * 2,592,000 seconds; memcached reads expiry values above this as absolute unix timestamps
     * instead of relative seconds.
     */
    static final int MAX_TIMESPAN = 60 * 60 * 24 * 30; // 30 days
    /**
     * Grace period added to physical lifetimes and to a wrapper's lifetime when it is first marked
     * stale.
     */
    static final int INTERNAL_ADDITIONAL_LIFETIME = 60; // 1 minutes

    private static final Logger LOG = LoggerFactory.getLogger(MemcachedClientCacheImpl.class);

    /**
     * Cache envelope: _value plus an absolute expiry in epoch seconds and a stale flag, all three
     * persisted by the transcoder's header.
     */
    private static final class ResultWrapper<T> implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Not final because markStale pushes it forward.
         */
        private long _lifetime;
        private boolean _stale = false;
        private final T _value;

        public ResultWrapper(final long expires, final T value) {
            this._lifetime = expires;
            this._value = value;
        }

        public final T getValue() {
            return _value;
        }

        /**
         * Idempotent: only the first call extends the lifetime, so for example 1000 becomes 1060
         * once, and later calls leave it unchanged.
         */
        public final void markStale() {
            if (!_stale) {
                _lifetime += INTERNAL_ADDITIONAL_LIFETIME;
                _stale = true;
            }
        }

        /**
         * Strictly less than the current epoch second, so an entry whose lifetime equals the
         * current second still counts as live.
         */
        public boolean isExpired() {
            return _lifetime < System.currentTimeMillis() / 1000;
        }

        public boolean isStale() {
            return _stale;
        }

	    public long getLifetime() {
		    return _lifetime;
	    }

		/**
		 * Used by decode to restore the flag without touching the lifetime, which markStale would
		 * do.
		 */
		public void setStale(boolean stale) {
			this._stale = stale;
		}
    }

    /**
     * Decorates the connection's default transcoder so that wrapped values carry their header,
     * while anything else passes through untouched.
     */
    static final class ResultWrapperTranscoder implements Transcoder<Object> {
        /**
         * Bit 15 (32768) tags wrapped payloads; the inner transcoder's own flag bits are kept
         * alongside it.
         */
        private static final int RESULT_WRAPPER_FLAG = 1 << 15;
        
        private final Transcoder<Object> _realTranscoder;

        public ResultWrapperTranscoder(final Transcoder<Object> realTranscoder) {
            _realTranscoder = realTranscoder;
        }

        /**
         * Little-endian inverse of encodeLong: walks from byte 7 down to byte 0, shifting left 8
         * bits each time; negative bytes are lifted into 0..255 so sign bits do not smear.
         * Example: {2,1,0,0,0,0,0,0} gives 258.
         */
        protected static long decodeLong(final byte[] arr) {
            long result = 0;
            for (int i = 7; i >= 0; i--) {
                result <<= 8;
                final byte b = arr[i];
                result |= b >= 0 ? b : 256 + b;
            }
            return result;
        }

        /**
         * Writes the lowest byte first; after 8 shifts every byte of the long has been emitted.
         * Example: 258 becomes {2,1,0,0,0,0,0,0}.
         */
        protected static byte[] encodeLong(final long value) {
            long remaining = value;
            final byte[] arr = new byte[8];
            for (int i = 0; i < 8; i++) {
                arr[i] = (byte) (remaining & 0xff);
                remaining >>= 8;
            }
            return arr;
        }

        @Override
        public Object decode(final CachedData cachedData) {
            int flags = cachedData.getFlags();
            // Unflagged data was not written as a wrapper and goes straight to the inner
            // transcoder, so getInternal sees a non-wrapper and deletes it.
            if ((flags & RESULT_WRAPPER_FLAG) == 0) {
                return _realTranscoder.decode(cachedData);
            }
            // The flag is stripped so the inner transcoder sees exactly the flags it produced in
            // encode.
            flags &= ~RESULT_WRAPPER_FLAG;

            final byte[] data = cachedData.getData();
            // Layout: bytes 0-7 hold the lifetime, byte 8 holds the stale marker '1' or '0', and
            // bytes 9 onward hold the inner payload.
            final int realDataLength = data.length - 9;
            final byte[] realData = new byte[realDataLength];
            final byte[] lifetimeData = new byte[8];
            final byte[] staleData = new byte[1];

            System.arraycopy(data, 0, lifetimeData, 0, 8);
            System.arraycopy(data, 8, staleData, 0, 1);
            System.arraycopy(data, 9, realData, 0, realDataLength);

            final Object object = _realTranscoder.decode(new CachedData(flags, realData, getMaxSize()));
            final ResultWrapper<Object> wrapper = new ResultWrapper<Object>(decodeLong(lifetimeData), object);
            wrapper.setStale(staleData[0] == '1');
            return wrapper;
        }

        @Override
        public CachedData encode(final Object obj) {
            // add pre-encodes its wrapper and passes the CachedData to the client, whose encoding
            // step lands here, so it must be returned as is.
            if (obj instanceof CachedData) {
                return (CachedData) obj;
            }
            // Encodes only the inner value, then prepends the header; for example, a 5-byte
            // payload becomes 14 bytes.
            if (obj instanceof ResultWrapper) {
                final ResultWrapper<?> wrapped = (ResultWrapper<?>) obj;
                final CachedData encoded = ((Transcoder) _realTranscoder).encode(wrapped.getValue());

                final byte[] realData = encoded.getData();
                final int newLength = realData.length + 9;
                final byte[] data = new byte[newLength];

                final byte[] lifetimeData = encodeLong(wrapped.getLifetime());
                final byte[] staleData = new byte[1];
                staleData[0] = wrapped.isStale() ? (byte) '1' : (byte) '0';

                System.arraycopy(lifetimeData, 0, data, 0, 8);
                System.arraycopy(staleData, 0, data, 8, 1);
                System.arraycopy(realData, 0, data, 9, realData.length);

                // ORs the marker into the inner flags so decode can both detect the wrapper and
                // recover those flags.
                return new CachedData(encoded.getFlags() | RESULT_WRAPPER_FLAG, data, getMaxSize());
            }
            // Plain objects are stored without a header or flag.
            return ((Transcoder) _realTranscoder).encode(obj);
        }

        @Override
        public boolean asyncDecode(final CachedData cachedData) {
            // decoding unwraps the header first, so it follows the inner transcoder's choice
            return _realTranscoder.asyncDecode(cachedData);
        }

        @Override
        public int getMaxSize() {
            return _realTranscoder.getMaxSize();
        }
    }

    /**
     * Runs per-key tasks for get, add, set and delete; flush and destroy also drive it.
     */
    private final KeyScheduler _keyScheduler = new KeyScheduler();
    private final MemcachedClient _client;
    /**
     * Bounds how long get, getBulk and testCache wait; property default is 200 ms.
     */
    private final int _timeoutMilliSeconds;

    @Autowired
    public MemcachedClientCacheImpl(
            @Value("${memcached.servers}") final String servers,
            @Value("${memcached.timeoutMilliseconds:200}") final int timeoutMilliseconds) throws IOException {

        LOG.info("using memcached with timeout of " + timeoutMilliseconds + " ms");

        // Set before the client is built so spymemcached picks up this logger implementation.
        System.setProperty("net.spy.log.LoggerImpl", "net.spy.log.Log4JLogger");

        this._timeoutMilliSeconds = timeoutMilliseconds;

        // The factory override makes every client encode and decode go through
        // ResultWrapperTranscoder, which the wrapper checks below rely on.
        this._client = new MemcachedClient(new DefaultConnectionFactory() {
            @Override
            public Transcoder<Object> getDefaultTranscoder() {
                return new ResultWrapperTranscoder(super.getDefaultTranscoder());
            }
        }, AddrUtil.getAddresses(servers));
    }

    /**
     * @return the client
     */
    @VisibleForTesting
    final MemcachedClient getClient() {
        return _client;
    }

    @SuppressWarnings("unchecked")
    private <T> T getInternal(final String key) {
        LOG.debug("Getting key [{}]", key);
        final Future<Object> future = this._client.asyncGet(key);
        try {
            final Object rawResult = future.get();
            if (rawResult == null) {
                return null;
            }
            if (!(rawResult instanceof ResultWrapper)) {
                LOG.warn("Key [{}] did not contain a ResultWrapper-Object, removing it from cache and returning null",
                        key);
                this._client.delete(key);
                return null;
            }

            final ResultWrapper<?> result = (ResultWrapper<?>) rawResult;
            if (result.isExpired()) {
                LOG.debug("Key [{}] is stale, returning null", key);
                // Marks the entry stale, extending its lifetime by 60 s, and rewrites it with
                // expires 0, which calcLifetime turns into 60 s physically. Later gets return the
                // value again until the extended lifetime passes, while add may replace it because
                // it is stale.
                result.markStale();
                this.setInternal(key, result, 0);
                return null;
            }

            // Unchecked cast; a mismatched T surfaces as ClassCastException where the caller
            // assigns the result.
            final T cast = (T) result.getValue();
            return cast;
        } catch (final ExecutionException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("get for key [" + key + "] aborted", e);
            }
        } catch (final InterruptedException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("get for key [" + key + "] interrupted", e);
            }
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @VisibleForTesting
    static String createKey(@Nonnull final CacheKey cacheKey) {
        return createKey(cacheKey.getCacheName(), cacheKey.getKey());
    }

    @Nonnull
    private static String createKey(@Nonnull final CacheName cacheName, @Nonnull final String key) {
        // For example, cache name "user" and key "42" give "user#42".
        return cacheName.getCacheName() + '#' + key;
    }

    @Nonnull
    private static ImmutableSet<String> createKeys(@Nonnull final CacheName cacheName, @Nonnull final Iterable<String> keys) {
        final ImmutableSet.Builder<String> resultBuilder = ImmutableSet.builder();
        for (final String key : keys) {
            resultBuilder.add(createKey(cacheName, key));
        }
        return resultBuilder.build();
    }

    @Override
    public <T> T get(final CacheName cacheName, final String key) throws ClassCastException {
        final String fullKey = createKey(cacheName, key);
        final Callable<T> performGet = new Callable<T>() {
            @Override
            public T call() throws ClassCastException {
                return getInternal(fullKey);
            }
        };
        try {
            return getWithTimeout(_keyScheduler.addTask(fullKey, performGet), _timeoutMilliSeconds);
        } catch (final InterruptedException e) {
            LOG.warn("Interrupted", e);
            Thread.currentThread().interrupt();
            return null;
        } catch (final TimeoutException e) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Get for key [" + fullKey + "] timed out after " + this._timeoutMilliSeconds);
            }
            return null;
        } catch (final ExecutionException e) {
            LOG.error("Task threw exception", e);
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public <T> Map<String, T> getBulk(final CacheName cacheName, final Collection<String> keys) {
        final Future<Map<String, Object>> future = this._client.asyncGetBulk(createKeys(cacheName, keys));

        try {
            final Map<String, T> resultMap = Maps.newHashMap();
            final Map<String, Object> results = getWithTimeout(future, this._timeoutMilliSeconds);
            for (final String key : keys) {
                final Object rawResult = results.get(createKey(cacheName, key));
                if (rawResult == null) {
                    continue;
                }
                if (!(rawResult instanceof ResultWrapper)) {
                    LOG.warn("Key [{}] did not contain a ResultWrapper-Object, removing it from cache", key);
                    this._client.delete(createKey(cacheName, key));
                    continue;
                }
                @SuppressWarnings("unchecked")
                final ResultWrapper<T> result = (ResultWrapper<T>) rawResult;
                if (result.isExpired()) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Key [" + key + "] is stale, removing from map");
                    }
                    result.markStale();
                    this.setInternal(createKey(cacheName, key), result, 0);
                    continue;
                }
                resultMap.put(key, result.getValue());
            }
            return resultMap;
        } catch (final TimeoutException e) {
            LOG.warn("getBulk timed out after " + this._timeoutMilliSeconds, e);
        } catch (final ExecutionException e) {
            LOG.warn("getBulk aborted", e);
        } catch (final InterruptedException e) {
            LOG.warn("getBuild interrupted", e);
            Thread.currentThread().interrupt();
        }
        return ImmutableMap.of();
    }

    @Override
    public Future<Boolean> add(final CacheName cacheName, final String key, final Object value, final long expires) {
        if (value == null) {
            return TrueFuture.INSTANCE;
        }

        final String fullKey = createKey(cacheName, key);
        LOG.debug("Adding key [{}]", fullKey);

        final CachedData cachedData = this._client.getTranscoder()
                .encode(new ResultWrapper<Object>(expires + System.currentTimeMillis() / 1000, value));

        final Callable<Boolean> tryToAdd = new Callable<Boolean>() {
            @Override
            public Boolean call() throws ExecutionException, InterruptedException {
                // memcached add fails when the key already exists. The existing entry is then
                // overwritten only if it is not a wrapper, or is stale or expired; a live entry is
                // left alone and false is returned.
                final Boolean result = _client.add(fullKey, calcLifetime(expires), cachedData).get();
                if (!result) {
                    LOG.debug("Key [{}] couldn't be added, looking if it is a stale one", fullKey);
                    final Object cached = _client.get(fullKey);
                    if (!(cached instanceof ResultWrapper<?>)) {
                        LOG.warn("Key [{}] holds unknown object, will overwrite!", fullKey);
                        return _client.set(fullKey, calcLifetime(expires), cachedData).get();
                    } else if (((ResultWrapper<?>) cached).isStale() || ((ResultWrapper<?>) cached).isExpired()) {
                        LOG.debug("Key [{}] is stale, replacing with new value", fullKey);
                        return _client.set(fullKey, calcLifetime(expires), cachedData).get();
                    }
                    LOG.debug("Key [{}] isn't stale, doing nothing", fullKey);
                }
                return result;
            }
        };

        return _keyScheduler.addTask(fullKey, tryToAdd);
    }

    @Override
    public Future<Boolean> add(final CacheName cacheName, final String key, final Object value) {
        return add(cacheName, key, value, DEFAULT_LIFETIME);
    }

    @Override
    public Future<Boolean> set(final CacheName cacheName, final String key, final Object value, final long expires) {
        return setInternal(createKey(cacheName, key),
                new ResultWrapper<Object>(expires + System.currentTimeMillis() / 1000, value), expires);
    }

    @Override
    public Future<Boolean> set(final CacheName cacheName, final String key, final Object value) {
        return set(cacheName, key, value, DEFAULT_LIFETIME);
    }

    /**
     * expires is relative seconds for calcLifetime; the stale rewrite passes 0, giving a 60-second
     * physical lifetime. The object is encoded by the client when the task runs.
     */
    private Future<Boolean> setInternal(final String key, final Object object, final long expires) {
        final Callable<Boolean> performSet = new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException, ExecutionException {
                LOG.debug("Setting (updating) key [{}]", key);
                return _client.set(key, calcLifetime(expires), object).get();
            }
        };

        return _keyScheduler.addTask(key, performSet);
    }

    @Override
    public Future<Boolean> delete(final CacheName cacheName, final String key) {
        final String fullKey = createKey(cacheName, key);

        final Callable<Boolean> performDelete = new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException, ExecutionException {
                return _client.delete(fullKey).get();
            }
        };

        return _keyScheduler.addTask(fullKey, performDelete);
    }

    @Override
    public Future<Boolean> deleteKeys(final CacheName cacheName, final Iterable<String> keys) {
        final ImmutableList.Builder<Future<Boolean>> futuresBuilder = ImmutableList.builder();
        for (final String key : keys) {
            futuresBuilder.add(delete(cacheName, key));
        }

        return new CollectedBooleanFuture(futuresBuilder.build());
    }

    @Override
    public Future<Boolean> flush() {
        this._keyScheduler.stopAllTasks();
        return this._client.flush();
    }

    /**
     * Three cases. First, up to 30 days when the grace still fits: relative seconds plus 60, so
     * 300 gives 360. Second, when adding 60 crosses 30 days: converted to the absolute timestamp
     * now + expires + 60. Third, above 30 days: treated as an absolute timestamp plus 60; Math.max
     * keeps expires if the addition overflows, and the result is capped at Integer.MAX_VALUE.
     */
    int calcLifetime(final long expires) {
        if (expires <= MAX_TIMESPAN) {
            if (expires + INTERNAL_ADDITIONAL_LIFETIME <= MAX_TIMESPAN) {
                return (int) expires + INTERNAL_ADDITIONAL_LIFETIME;

            } else {
                final long time = System.currentTimeMillis() / 1000;
                // beyond the relative limit memcached expects an absolute unix timestamp
                return (int) time + (int) expires + INTERNAL_ADDITIONAL_LIFETIME;
            }
        } else {
            final long value = Math.max(expires + INTERNAL_ADDITIONAL_LIFETIME, expires);
            if (value > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return (int) value;
        }
    }

    @Override
    public void testCache() throws InterruptedException, ExecutionException, TimeoutException {
        getWithTimeout(this._client.asyncGet("ping"), this._timeoutMilliSeconds);
    }

    /**
     * Shared timed wait; a TimeoutException leaves the future running.
     */
    private static <T> T getWithTimeout(final Future<T> future, final int timeoutMilliSeconds)
            throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeoutMilliSeconds, TimeUnit.MILLISECONDS);
    }

    // CacheKey-Methods

    @Override
    public <T> T get(final CacheKey cacheKey) {
        // The CacheKey overloads below unpack the key into cache name and key, then delegate to
        // the string-based methods.
        return get(cacheKey.getCacheName(), cacheKey.getKey());
    }

    @Override
    public Future<Boolean> add(final CacheKey cacheKey, final Object value) {
        return add(cacheKey.getCacheName(), cacheKey.getKey(), value);
    }

    @Override
    public Future<Boolean> delete(final CacheKey cacheKey) {
        return delete(cacheKey.getCacheName(), cacheKey.getKey());
    }

    @Override
    public Future<Boolean> add(final CacheKey cacheKey, final Object value, final long expires) {
        return add(cacheKey.getCacheName(), cacheKey.getKey(), value, expires);
    }

    @Override
    public Future<Boolean> set(final CacheKey cacheKey, final Object value) {
        return set(cacheKey.getCacheName(), cacheKey.getKey(), value);
    }

    @Override
    public <T> Map<CacheKey, T> getBulk(final Iterable<? extends CacheKey> keys) {
        final ImmutableSet.Builder<String> stringKeys = ImmutableSet.builder();
        CacheName cacheName = null;
        for (final CacheKey key : keys) {
            stringKeys.add(key.getKey());
            if (cacheName == null) {
                cacheName = key.getCacheName();
            } else if (!cacheName.equals(key.getCacheName())) {
                throw new IllegalStateException();
            }
        }
        final Map<CacheKey, T> result = Maps.newHashMap();
        final Map<String, T> map = getBulk(cacheName, stringKeys.build());
        for (final Map.Entry<String, T> entry : map.entrySet()) {
            result.put(new CacheKey(cacheName, entry.getKey()), entry.getValue());
        }
        return result;
    }

    @Override
    public Future<Boolean> set(final CacheKey cacheKey, final Object value, final long expires) {
        return set(cacheKey.getCacheName(), cacheKey.getKey(), value, expires);
    }

    @Override
    public void deleteAll(final CacheName cacheName) {
        throw new UnsupportedOperationException("Memcached is unable to delete all keys starting with a prefix");
    }

    @Override
    public boolean isDeleteAllByCacheNameAllowed() {
        return false;
    }

    @Override
    public void destroy() {
        _client.shutdown();
        _keyScheduler.shutdown();
    }
}
