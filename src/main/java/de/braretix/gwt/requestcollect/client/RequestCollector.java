package de.braretix.gwt.requestcollect.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.impl.RemoteServiceProxy;
import com.google.gwt.user.client.rpc.impl.RequestCallbackAdapter;

import de.braretix.gwt.requestcollect.shared.RequestCollectorRemoteService;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRemoteServiceAsync;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRequest;
import de.braretix.gwt.requestcollect.shared.RequestCollectorResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Single client-side queue that merges the RPC calls made before its deferred command runs into
 * one request to "/collector".
 */
@ParametersAreNonnullByDefault
public final class RequestCollector implements RequestCollectorControl {

	public static final RequestCollector INSTANCE = new RequestCollector();

	@Nonnull
	private static RequestCollectorRemoteServiceAsync createRemoteService() {
		final RequestCollectorRemoteServiceAsync result = GWT.<RequestCollectorRemoteServiceAsync> create(
			RequestCollectorRemoteService.class);
		UrlUtil.setRemoteServiceUrl(result, "/collector");
		return result;
	}

	/**
	 * The remote service gateway
	 */
	private final RequestCollectorRemoteServiceAsync _requestControllerRemoteService = createRemoteService();

	/**
	 * Represents a cache.
	 *
	 * The combination of Class and Name is unique naming schema.
	 */
	private static final class CacheClassAndName {
		private final Class<?> _asyncRemoteServiceClass;
		private final String _cacheName;

		/**
		 * Instantiates a new key.
		 *
		 * @param asyncRemoteServiceClass
		 *            the async remote service class
		 * @param cacheName
		 *            the cache name
		 */
		CacheClassAndName(@Nonnull final Class<?> asyncRemoteServiceClass, @Nonnull final String cacheName) {
			this._asyncRemoteServiceClass = asyncRemoteServiceClass;
			this._cacheName = cacheName;
		}

		@Override
		public boolean equals(final Object obj) {
			// Equal when both the remote service class and the cache name match; hashCode uses the
			// same two fields.
			return (obj == this || (obj != null && obj instanceof CacheClassAndName)
				&& Objects.equals(_asyncRemoteServiceClass, ((CacheClassAndName) obj)._asyncRemoteServiceClass)
				&& Objects.equals(_cacheName, ((CacheClassAndName) obj)._cacheName));
		}

		@Override
		public int hashCode() {
			return Objects.hash(_asyncRemoteServiceClass, _cacheName);
		}
	}

	private final Map<CacheClassAndName, AbstractRequestCollectorCache> _cache = new HashMap<>();

	private final LinkedList<IRequestBundler> _bundlers = new LinkedList<>();

	private final LinkedList<IRequestBundler> _parasiteBundlers = new LinkedList<>();

	private final Scheduler.ScheduledCommand _scheduledCommand = new Scheduler.ScheduledCommand() {
		@Override
		public void execute() {
			// Cleared first so that requests added while this runs schedule another cycle.
			_isScheduled = false;

			// First, give caches the possibility to register their requests here.
			for (final AbstractRequestCollectorCache cache : List.copyOf(_cache.values())) {
				// Iterates over a copy, so caches or bundlers registered from inside
				// bundleRequests do not disturb the loop; the same holds for the loops below.
				cache.bundleRequests();
			}

			// ... and now some other service layers...
			for (final IRequestBundler bundler : List.copyOf(_bundlers)) {
				bundler.bundleRequests();
			}

			// Nothing left to do?
			if (_queue.isEmpty()) {
				// Parasite bundlers run only when caches or bundlers queued something, so they
				// never cause a server call on their own.
				return;
			}

			// Last chance ...
			for (final IRequestBundler bundler : List.copyOf(_parasiteBundlers)) {
				bundler.bundleRequests();
			}

			// The arrays keep queue order; result i answers request i.
			final RequestAndCallback[] queued = new RequestAndCallback[_queue.size()];
			final RequestCollectorRequest[] requests = new RequestCollectorRequest[queued.length];

			int j = 0;
			for (final RequestAndCallback requestAndCallback : _queue) {
				queued[j] = requestAndCallback;
				requests[j] = requestAndCallback._request;
				j++;
			}

			// Cleared before sending so that requests made during the round trip go into the next
			// batch.
			_queue.clear();

			_requestControllerRemoteService.handleRequest(requests, new AsyncCallback<RequestCollectorResult[]>() {
				@Override
				public void onFailure(final Throwable caught) {
					for (final RequestAndCallback requestAndCallback : queued) {
						try {
							requestAndCallback._callback.onFailure(caught);
						} catch (final RuntimeException e) {
							LoggingUtil.error(RequestCollector.this, e.toString(), e);
						}
					}
					// Every request in the batch gets the same failure; then a new cycle picks up
					// anything queued in the meantime.
					scheduleTimer();
				}

				@Override
				public void onSuccess(final RequestCollectorResult[] result) {
					// Pairs requests and results by index up to the shorter array; each callback
					// is guarded so one throwing does not stop the others.
					for (int i = 0; i < queued.length && i < result.length; ++i) {
						try {
							result[i].handleCallback(queued[i]);
						} catch (final RuntimeException e) {
							LoggingUtil.error(RequestCollector.this, e.toString(), e);
						}
					}

					// Maybe another deferred command was scheduled during the request.
					scheduleTimer();
				}

			});
		}
	};

	private boolean _isScheduled = false;

	/** Current elements in this bundler. */
	private final List<RequestAndCallback> _queue = new LinkedList<>();

	/** hidden */
	private RequestCollector() {
	}

	/**
	 * Create the proxy and call the deferred call.
	 *
	 * @param proxy
	 *            the proxy
	 * @param responseReader
	 *            the response reader
	 * @param requestData
	 *            the request data
	 * @param callback
	 *            the callback
	 */
	public void collectRequest(final RemoteServiceProxy proxy, final RequestCallbackAdapter.ResponseReader responseReader,
			final String requestData, final AsyncCallback<?> callback) {
		// Strips the fixed "/toro/rpc" prefix, so "/toro/rpc/host" becomes "/host". An entry point
		// shorter than the prefix throws StringIndexOutOfBoundsException.
		final String path = proxy.getServiceEntryPoint().substring("/toro/rpc".length());
		final RequestCollectorRequest request = new RequestCollectorRequest(path, requestData);
		_queue.add(new RequestAndCallback(proxy, request, responseReader, callback));
		scheduleTimer();
	}

	/**
	 * Schedule the bundle of AsyncCallbacks.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void scheduleTimer() {
		// Repeated calls before the command runs schedule it only once.
		if (!_isScheduled) {
			_isScheduled = true;
			Scheduler.get().scheduleDeferred(_scheduledCommand);
		}
	}

	/**
	 * The flag is_enabled must be actually set to true in order to enable the RequestCollectService
	 *
	 * @return whether request collecting is enabled
	 */
	public native boolean isEnabled() /*-{
		return Boolean($wnd.getOnExProp("de.braretix.gwt.requestcollect.client.RequestCollector.isEnabled"));
	}-*/;

	/**
	 * Register a new cache if not already registered.
	 *
	 * @param <T>
	 *            the cache type instance
	 * @param newCache
	 *            the new instance of the cache to register
	 * @return the newly registered cache if it didn't exist, else the registered instance.
	 */
	@Nonnull
	public <T extends AbstractRequestCollectorCache> T registerCache(final T newCache) {
		final CacheClassAndName key = new CacheClassAndName(newCache._asyncControllerClass, newCache._name);

		// Caches are keyed by remote service class and name, and callers must use the returned
		// instance. A cache of another type under the same key fails with ClassCastException at
		// the caller.
		final T existingCache = (T) _cache.get(key);
		if (existingCache != null) {
			return existingCache;
		}

		_cache.put(key, newCache);
		return newCache;
	}

	/**
	 * Register a parasite bundler, that will only be bundled, if some other bundler created a
	 * queue item during the last cycle and therefore a service-call to the backend will happen.
	 *
	 * @param <T>
	 *            implementation of IRequestBundler
	 * @param newParasiteBundler
	 *            the new parasite bundler
	 * @return the new parasite bundler
	 */
	@Override
	public <T extends IRequestBundler> T registerParasiteBundler(final T newParasiteBundler) {
		// There is no duplicate check; registering a bundler twice runs it twice per cycle.
		_parasiteBundlers.add(newParasiteBundler);
		return newParasiteBundler;
	}

	/**
	 * Register a new bundler.
	 *
	 * @param <T>
	 *            the bundler template
	 * @param newBundler
	 *            the new bundler instance
	 * @return the template parameter
	 */
	@Override
	public <T extends IRequestBundler> T registerBundler(final T newBundler) {
		// There is no duplicate check here either.
		_bundlers.add(newBundler);
		return newBundler;
	}

	/**
	 * Unregister a Bundler from the RequestCollector registry.
	 *
	 * @param bundler
	 *            the bundler a collector schedule the events on
	 * @return <code>true</code> if something was removed
	 */
	@Override
	public boolean unregisterBundler(final IRequestBundler bundler) {
		// Removes the bundler from both lists, each time only its first occurrence.
		final boolean removedParasite = _parasiteBundlers.remove(bundler);
		final boolean removedBundler = _bundlers.remove(bundler);
		return removedParasite || removedBundler;
	}

	/**
	 * Returns a cache instance which belongs to a remote service class and a cache name.
	 * <p/>
	 * The methods will only succeed if the cache is registered first!
	 *
	 * @param asyncRemoteServiceClass
	 *            the class
	 * @param cacheName
	 *            the name of the cache
	 * @return the requested cache instance or throws an IllegalArgumentException
	 */
	@Nonnull
	private AbstractRequestCollectorCache getCache(final Class<?> asyncRemoteServiceClass, final String cacheName) {
		final AbstractRequestCollectorCache instance = _cache
			.get(new CacheClassAndName(asyncRemoteServiceClass, cacheName));
		// Caches must be registered before they can be invalidated.
		if (instance == null) {
			throw new IllegalArgumentException("tried to access non existent cache!");
		}
		return instance;
	}

	@Override
	public void invalidateKeys(final Class<?> asyncRemoteServiceClass, final String cacheName,
			final Iterable<?> keys) {
		getCache(asyncRemoteServiceClass, cacheName).invalidateKeys(keys);
	}

	@Override
	public void invalidateKey(final Class<?> asyncRemoteServiceClass, final String cacheName, final Object key) {
		// Set.of rejects a null key with NullPointerException.
		invalidateKeys(asyncRemoteServiceClass, cacheName, Set.of(key));
	}

	@Override
	public void invalidateKey(final Class<?> asyncRemoteServiceClass, final String cacheName, final Object... keys) {
		invalidateKeys(asyncRemoteServiceClass, cacheName, Arrays.asList(keys));
	}

	@Override
	public void invalidateCache(final Class<?> asyncRemoteServiceClass, final String cacheName) {
		getCache(asyncRemoteServiceClass, cacheName).invalidateAll();
	}

}
