package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Adapts a database query that returns a list of rows to the map form used by getMap. Each row is
 * keyed by objectToKey.
 */
public abstract class AbstractListLoadingCacheAccessor<C extends CacheName, I, O> extends
		AbstractMapLoadingCacheAccessor<C, I, O> {

	protected AbstractListLoadingCacheAccessor(@Nonnull final CacheClient<? super C> cache,
			@Nonnull final C name) {
		super(cache, name);
	}

	@Override
	protected final Map<I, O> getFromDatabaseMulti(final Set<? extends I> inputs) {
		final Iterable<? extends O> dbResults = getListFromDatabase(inputs);
		final ImmutableMap.Builder<I, O> result = ImmutableMap.builder();
		// Null rows are skipped. objectToKey must give distinct keys, because
		// ImmutableMap.Builder.build rejects a key that appears twice.
		for (final O dbResult : dbResults) {
			if (dbResult != null) {
				final I key = objectToKey(dbResult);
				result.put(key, dbResult);
			}
		}
		return result.build();
	}

	/**
	 * Gets key for given result of {@link #getListFromDatabase(java.util.Set)}.
	 *
	 * @param dbResult
	 *            result of {@link #getListFromDatabase(java.util.Set)}
	 * @return key for given result
	 */
	@Nonnull
	protected abstract I objectToKey(@Nonnull final O dbResult);

	/**
	 * Gets the values for the given keys from the database.
	 *
	 * @param keys
	 *            keys to get values for
	 * @return values for keys
	 */
	@Nonnull
	protected abstract Iterable<? extends O> getListFromDatabase(@Nonnull final Set<? extends I> keys);

}
