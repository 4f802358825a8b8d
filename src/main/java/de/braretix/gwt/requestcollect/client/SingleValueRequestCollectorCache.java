package de.braretix.gwt.requestcollect.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A cache for a service method without input arguments. All calls made until the request
 * collector's deferred command runs are answered by one request, or from the cached value while
 * it has not expired.
 *
 * @param <O>
 *            the output type
 */
public abstract class SingleValueRequestCollectorCache<O> extends AbstractRequestCollectorCache {

	/** The cached value, null if nothing was loaded yet. */
	@CheckForNull
	private CacheEntry<O> _entry = null;

	/** Callbacks waiting for the value. */
	private List<AsyncCallback<O>> _callbacks = Lists.newLinkedList();

	/** Internal lock, set while a request is on its way. */
	private boolean _requestPending = false;

	private final long _timeToLiveMillis;

	/**
	 * @param asyncRemoteServices the remote service class
	 * @param name the name of the cache
	 * @param timeToLiveMillis The time in milliseconds the value stays inside the cache.
	 */
	protected SingleValueRequestCollectorCache(@Nonnull final Class<?> asyncRemoteServices, @Nonnull final String name,
			final long timeToLiveMillis) {
		super(asyncRemoteServices, name);
		_timeToLiveMillis = timeToLiveMillis;
	}

	/**
	 * Place the method call here. Do not use it by yourself!
	 *
	 * @param callback the callback
	 */
	protected abstract void callback(@Nonnull AsyncCallback<O> callback);

	/**
	 * @param callback
	 *            the callback to call on success or failure.
	 */
	public void call(@Nonnull final AsyncCallback<O> callback) {
		_callbacks.add(callback);
		RequestCollector.INSTANCE.scheduleTimer();
	}

	/** {@inheritDoc} */
	@Override
	public void bundleRequests() {
		if (!_callbacks.isEmpty() && !_requestPending) {
			final List<AsyncCallback<O>> callbacks = _callbacks;
			_callbacks = Lists.newLinkedList();
			_requestPending = true;

			final CacheEntry<O> entry = _entry;
			if (entry != null && !entry.isOutDated(System.currentTimeMillis())) {
				answer(callbacks, entry._value);
				return;
			}

			_entry = null;
			callback(new AsyncCallback<O>() {

				@Override
				public void onFailure(final Throwable caught) {
					for (final AsyncCallback<O> callback : callbacks) {
						try {
							callback.onFailure(caught);
						} catch (RuntimeException e) {
							LoggingUtil.error(SingleValueRequestCollectorCache.this, e.toString());
						}
					}
					_requestPending = false;
				}

				@Override
				public void onSuccess(final O result) {
					_entry = new CacheEntry<O>(result, System.currentTimeMillis() + _timeToLiveMillis, result == null);
					answer(callbacks, result);
				}
			});
		}
	}

	private void answer(@Nonnull final List<AsyncCallback<O>> callbacks, final O value) {
		for (final AsyncCallback<O> callback : callbacks) {
			try {
				callback.onSuccess(value);
			} catch (RuntimeException e) {
				LoggingUtil.error(SingleValueRequestCollectorCache.this, e.toString());
			}
		}
		_requestPending = false;
	}

	/**
	 * The cache holds a single value, so any key invalidates it.
	 */
	@Override
	void invalidateKeys(final Iterable<?> keys) {
		if (keys.iterator().hasNext()) {
			invalidateAll();
		}
	}

	@Override
	void invalidateAll() {
		if (_entry != null) {
			_entry.invalidate();
		}
	}
}
