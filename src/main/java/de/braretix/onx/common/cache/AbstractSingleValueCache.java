/*
 * Caches a single value under one fixed cache name and key, loading it from the subclass's
 * getFromDatabase on a miss and writing it back. invalidate deletes that entry and blocks until
 * the delete finishes.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.common.shared.model.ServiceException;

import java.util.concurrent.ExecutionException;

/** Cacheable Value with no keys */
public abstract class AbstractSingleValueCache<C extends CacheName, T> implements SingleValueCache<T> {

	private C _cachename;
	private String _key;
	private CacheClient<? super C> _cache;



	/** general cache entry with key */
	protected AbstractSingleValueCache(final CacheClient<? super C> cache, final C cachename, final String key) {
		_cache = cache;
		_cachename = cachename;
		_key = key;
	}


	/** Cache entry with an empty key. */
	protected AbstractSingleValueCache(final CacheClient<? super C> cache, final C cachename) {
		this(cache, cachename, "");
	}


	@Override
	public T get() {
		final T res = _cache.get(_cachename, _key);
		if (res != null) {
			// may be the NullValue.INSTANCE, we don't care
			return res;
		}

		// Only a real miss reaches the database, and the result is added under the same name and
		// key.
		final T fromDb = getFromDatabase();

        _cache.add(_cachename, _key, fromDb);
		return fromDb;
	}

	protected abstract T getFromDatabase();


	@Override
	public void invalidate() {
		// Waits on the delete future. An interrupt restores the thread's interrupt flag, and both
		// kinds of failure are rethrown wrapped in ServiceException.
		try {
			_cache.delete(_cachename, _key).get();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceException(e);
		} catch (final ExecutionException e) {
			throw new ServiceException(e);
		}
	}
}
