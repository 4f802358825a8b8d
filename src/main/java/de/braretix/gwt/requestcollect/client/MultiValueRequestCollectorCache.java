package de.braretix.gwt.requestcollect.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.UnmodifiableIterator;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cache implementation which allows to collect requests as they are occurring in different places of your
 * client-side code.
 * All requests are collected until the request collector's deferred command runs.
 * The bundleRequests method will then be called via the request collector, requesting the missing entries for the cache from the server.
 * Requests are optimized in the following way:
 * If a key is already present inside the cache, no request will be made but the cached result will be used.
 * If all the results could be retrieved from the cache, no request will be made at all and the result is passed by to the callback.
 * <b>Time to live:</b>
 * Values inside the cache will be refreshed after a given time to live.
 * <b>Cache invalidation:</b>
 * In order to invalidate keys or the whole cache manually, you must
 * register your cache first and invoke invalidateKeys or invalidateCache.
 *
 * @param <I>
 *            the type of the input argument
 * @param <O>
 *            the output type
 */
public abstract class MultiValueRequestCollectorCache<I, O> extends AbstractRequestCollectorCache {

	/** The cache. */
	private final Map<I, CacheEntry<O>> _cache = Maps.newHashMap();

	/** A list of requests and callbacks waiting to be sent. */
	private List<BundledRequestAndCallback<I, O>> _callbacks = Lists.newLinkedList();

	/** Internal lock to prevent invalid states of the cache. */
	private boolean _requestPending = false;
	/**
	 * Expiry is counted from when the server reply arrives, not from when the request was made.
	 */
	private final long _timeToLiveMillis;

	/**
	 * Constructor.
	 *
	 * @param asyncRemoteServices the remote service class
	 * @param name the name of the cache
	 * @param timeToLiveMillis The time in milliseconds wich an entry stays inside the cache.
	 */
	protected MultiValueRequestCollectorCache(@Nonnull final Class<?> asyncRemoteServices, @Nonnull final String name,
			final long timeToLiveMillis) {
		super(asyncRemoteServices, name);
		_timeToLiveMillis = timeToLiveMillis;
	}

	/**
	 * Place the method call here. Do not use it by yourself!
	 *
	 * @param values the list values
	 * @param callback the callback
	 */
	protected abstract void callback(@Nonnull ImmutableSet<? extends I> values,
			@Nonnull AsyncCallback<? super HashMap<I, O>> callback);

	/**
	 * Single request method.
	 *
	 * @param input the input argument
	 * 
	 * @param callback
	 *            the callback to call on success or failure.
	 */
	public void call(@Nonnull final I input, @Nonnull final AsyncCallback<O> callback) {
		// Receives null if the key came back absent, was cached as empty, or mapped to null.
		call(ImmutableSet.of(input), new AsyncCallback<HashMap<I, O>>() {

			@Override
			public void onFailure(final Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(final HashMap<I, O> result) {
				callback.onSuccess(result.get(input));
			}
		});
	}

	/**
	 * Bundled request method.
	 *
	 * @param input
	 *            the arguments for the call
	 * @param callback
	 *            the callback to call
	 */
	public void call(@Nonnull final Iterable<? extends I> input,
			@Nonnull final AsyncCallback<? super HashMap<I, O>> callback) {
		// Copying into an ImmutableSet drops duplicate keys and rejects null keys.
		_callbacks.add(new BundledRequestAndCallback<I, O>(ImmutableSet.copyOf(input), callback));

		// Tell the request collector, if the deferred command is fired, that we like to get the callback.
		RequestCollector.INSTANCE.scheduleTimer();
	}

	/** {@inheritDoc} */
	@Override
	public void bundleRequests() {
		// Only one load runs at a time; calls made in the meantime stay queued until a cycle after
		// cleanUp.
		if (!_callbacks.isEmpty() && !_requestPending) {
			final List<BundledRequestAndCallback<I, O>> callbacks = _callbacks;
			// A fresh list is swapped in so that calls made from inside the callbacks land in the
			// next cycle.
			_callbacks = Lists.newLinkedList();
			_requestPending = true;

			final long now = System.currentTimeMillis();

			final ImmutableSet.Builder<I> missingKeysBuilder = ImmutableSet.builder();

			// Find out which cache entries do not exist or those that are outdated.
			for (final BundledRequestAndCallback<I, O> callback : callbacks) {
				for (final I key : callback._keys) {
					final CacheEntry<O> entry = _cache.get(key);

					// The cache entry does not exist.
					if (entry == null) {
						missingKeysBuilder.add(key);
					} else if (entry.isOutDated(now)) {
						// Outdated entries are dropped and reloaded together with the missing
						// ones.
						_cache.remove(key);
						missingKeysBuilder.add(key);
					}
				}
			}

			// Because this is a set, a key wanted by several callers is requested only once.
			final ImmutableSet<I> missingKeys = missingKeysBuilder.build();
			final LoadMissingKeysCallback asyncCallback = new LoadMissingKeysCallback(callbacks, missingKeys);

			if (missingKeys.isEmpty()) {
				// When every key is cached, the callbacks are answered synchronously without a
				// server call, and cleanUp releases the lock.
				asyncCallback.onSuccess(Maps.<I, O> newHashMapWithExpectedSize(0));
			} else {
				callback(missingKeys, asyncCallback);
			}
		}
	}

	/**
	 * Class used to wrap requests and callbacks until the bundler is ready to send the requests.
	 *
	 * @param <I>
	 *            the iput type.
	 * @param <O>
	 *            the output type.
	 */
	private static final class BundledRequestAndCallback<I, O> {
		private final ImmutableSet<I> _keys;
		private final AsyncCallback<? super HashMap<I, O>> _callback;

		BundledRequestAndCallback(@Nonnull final ImmutableSet<I> keys,
				@Nonnull final AsyncCallback<? super HashMap<I, O>> callback) {
			_keys = keys;
			_callback = callback;
		}
	}

	/**
	 * An async callback for loading missing keys from the server. On success, the result
	 * will be cached and the pending callbacks called with the cached elements.
	 */
	private final class LoadMissingKeysCallback implements AsyncCallback<Map<I, O>> {

		private final List<BundledRequestAndCallback<I, O>> _pendingCallbacks;
		private final ImmutableSet<I> _missingKeys;

		/**
		 * Constructor.
		 *
		 * @param callbacks
		 *            the pending callbacks
		 * @param missingKeys
		 *            the missing keys to load from the ressource
		 */
		private LoadMissingKeysCallback(@Nonnull final List<BundledRequestAndCallback<I, O>> callbacks,
				@Nonnull final ImmutableSet<I> missingKeys) {
			_pendingCallbacks = callbacks;
			_missingKeys = missingKeys;
		}

		/** {@inheritDoc} */
		@Override
		public void onFailure(final Throwable caught) {
			for (final BundledRequestAndCallback<I, O> callback : _pendingCallbacks) {
				// Each callback is guarded so that one throwing does not skip the rest or leave
				// the lock set by skipping cleanUp.
				try {
					callback._callback.onFailure(caught);
				} catch (RuntimeException e) {
					LoggingUtil.error(MultiValueRequestCollectorCache.this, e.toString());
				}
			}

			// A failure caches nothing, so the same keys are requested again in the next cycle.
			cleanUp();
		}

		/** {@inheritDoc} */
		@Override
		public void onSuccess(final Map<I, O> result) {
			// Fill cache with missing entries.
			final long releaseDate = System.currentTimeMillis() + _timeToLiveMillis;

			for (final BundledRequestAndCallback<I, O> callback : _pendingCallbacks) {
				final HashMap<I, O> filteredResult = Maps.newHashMap();

				for (final I key : callback._keys) {
					if (_missingKeys.contains(key)) {
						// A key missing from the reply is cached as empty, so it is not requested
						// again until it expires, and it is left out of the callback's map. A key
						// present with a null value is cached and passed on as null.
						final O found = result.get(key);

						// Keys absent from the result are not put into the result Map.
						if (found == null && !result.containsKey(key)) {
							// Save keys with empty values.
							_cache.put(key, new CacheEntry<O>(null, releaseDate, true));
						} else {
							// Save key with not empty value.
							filteredResult.put(key, found);
							_cache.put(key, new CacheEntry<O>(found, releaseDate, false));
						}
					} else {
						// This key was cached before this cycle; empty entries are left out of the
						// result, just as freshly loaded ones are.
						final CacheEntry<O> cacheEntry = _cache.get(key);

						if (cacheEntry != null && !cacheEntry._isEmpty) {
							filteredResult.put(key, cacheEntry._value);
						}
					}
				}

				// Trigger immediate callback processing.
				try {
					// Guarded for the same reason as in onFailure: the remaining callbacks and
					// cleanUp must still run.
					callback._callback.onSuccess(filteredResult);
				} catch (RuntimeException e) {
					LoggingUtil.error(MultiValueRequestCollectorCache.this, e.toString());
				}
			}

			// Runs after all callbacks, so entries read above are not swept out while they are
			// still being used.
			cleanUp();
		}
	}

	/** Internal cleanUp. */
	private void cleanUp() {
		// Sweeps every outdated entry, not only those touched in this cycle, then releases the
		// lock.
		final long now = System.currentTimeMillis();

		// Cache cleanup.
		final Iterator<CacheEntry<O>> it = _cache.values().iterator();
		while (it.hasNext()) {
			final CacheEntry<O> entry = it.next();

			if (entry.isOutDated(now)) {
				it.remove();
			}
		}

		// Allow new cycles to arrive.
		_requestPending = false;
	}

	@Override
	void invalidateKeys(final Iterable<?> keys) {
		// Keys not in the cache are ignored.
		for (final Object key : keys) {
			CacheEntry<O> entry = _cache.get(key);
			invalidateEntry(entry);
		}
	}

	@Override
	void invalidateAll() {
		for (final CacheEntry<O> entry : _cache.values()) {
			invalidateEntry(entry);
		}
	}

	private static void invalidateEntry(@Nullable final CacheEntry<?> entry) {
		if (entry != null) {
			entry.invalidate();
		}
	}

}
