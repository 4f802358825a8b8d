/*
 * Read-through cache over a memcached client. Single values go through getFromCache, which calls a
 * miss handler and stores what it returns. Batches of ids are first read from the cache in one
 * bulk call, and only the ids still missing go to the type's database loader; those results are
 * written back to the cache. getListAndCount fetches all ids for a finder parameter but loads only
 * the requested slice. Deletes can wait for the cache or return a future.
 */
package de.braretix.onx.common.business;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.common.concurent.CollectedBooleanFuture;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class CacheHelper {

	private static final Logger LOG = LoggerFactory.getLogger(CacheHelper.class);

	/**
	 * Shared client injected by Spring and used by every method here.
	 */
	@Autowired
	private MemcachedClientCache _cache;

	/**
	 * Plug-in for one data type: ibatisGetByIds loads rows for the ids the cache lacks, and
	 * cacheKey maps an id to its key. All keys used in one batch must share a cache name.
	 */
	public interface GetByIdsInterface<I, D> {

		Map<I, D> ibatisGetByIds(Set<I> ids);

		CacheKey cacheKey(I id);
	}

	/**
	 * Adds an id lookup for a finder parameter and a mapping from loaded rows to output models
	 * under an authorization context.
	 */
	public interface GetByOffsetLimitInterface<I, D, M, P, A extends AuthorizationCheckContext> extends GetByIdsInterface<I, D> {

		List<I> getIds(P parameter);

		@Nonnull
		Iterable<M> map(@Nonnull final Iterable<D> from, @Nonnull A authorizationContext);
	}

	public <T> T getFromCache(final CacheKey cacheKey, final CacheMissHandler<T> callback) {
		return getFromCache(cacheKey, CacheClient.DEFAULT_LIFETIME, callback);
	}

	public <T> T getFromCache(final CacheKey cacheKey, final long expires, final CacheMissHandler<T> callback) {
		T result = _cache.<T> get(cacheKey.getCacheName(), cacheKey.getKey());
		// A null from the cache counts as a miss. A handler that returns null is therefore called
		// again on every request.
		if (result == null) {
			result = callback.handleCacheMiss();
			_cache.add(cacheKey.getCacheName(), cacheKey.getKey(), result, expires);
		}
		return result;
	}

	@Nonnull
	public <I, D> List<D> getByIdsList(
			final Collection<I> idsWithNull,
			GetByIdsInterface<I, D> functions) {
		// The result is positional: one entry per input id, duplicates included. Nulls stand for
		// null ids and for ids with no data. For ids [a, null, a, b] where b is not found, the
		// result is [Da, null, Da, null].
		final Map<I, D> data = getByIdsMap(idsWithNull, functions);
		final List<D> result = new ArrayList<>();
		for (final I id : idsWithNull) {
			if (id == null) {
				result.add(null);
			} else {
				result.add(data.get(id));
			}
		}
		return result;
	}

	@Nonnull
	public <I, D> Map<I, D> getByIdsMap(
			final Iterable<? extends I> idsWithNull,
			GetByIdsInterface<I, D> functions) {
		// The set removes duplicate ids, and the map translates the key strings from the cache
		// back to ids.
		final HashSet<I> ids = Sets.newHashSet();
		final Map<String, I> idsByCacheKey = Maps.newHashMap();
		CacheName name = null;
		for (final I id : idsWithNull) {
			if (id != null) {
				ids.add(id);
				final CacheKey cacheKey = functions.cacheKey(id);
				idsByCacheKey.put(cacheKey.getKey(), id);
				// The first non-null id fixes the cache name, and any later id with another name
				// throws IllegalStateException. If every id is null, name stays null, but the
				// empty-set check returns before it is used.
				if (name == null) {
					name = cacheKey.getCacheName();
				} else if (!name.equals(cacheKey.getCacheName())) {
					throw new IllegalStateException();
				}
			}
		}
		return getByIdsMapInternal(ids, name, idsByCacheKey, functions);
	}

	@Nonnull
	private <I, D> Map<I, D> getByIdsMapInternal(
			final HashSet<I> ids,
			final CacheName name,
			final Map<String, I> idsByCacheKey,
			GetByIdsInterface<I, D> functions) {

		if (ids.isEmpty()) {
			return ImmutableMap.of();
		}

		// One round trip for all keys, sent under the single cache name found above.
		final Map<String, D> cacheData = _cache.getBulk(name, idsByCacheKey.keySet());
		final Map<I, D> result = new HashMap<>();
		for (final Map.Entry<String, D> cacheEntry : cacheData.entrySet()) {
			final I key = idsByCacheKey.get(cacheEntry.getKey());
			if ((key != null) || idsByCacheKey.containsKey(null)) {
				final D value = cacheEntry.getValue();
				// A cached null value is not put into the result, but the id is still removed
				// below, so it is not looked up in the database.
				if (value != null) {
					result.put(key, value);
				}
				ids.remove(key);
			}
		}

		// If every id was found in the cache, the database is not called.
		if (ids.isEmpty()) {
			return result;
		}

		final Map<I, D> db = functions.ibatisGetByIds(ids);
		for (final Map.Entry<I, D> dbEntry : db.entrySet()) {
			final I key = dbEntry.getKey();
			final D value = dbEntry.getValue();
			// Only requested ids with non-null values go into the result.
			if (ids.contains(key) && (value != null)) {
				result.put(key, value);
			}
			// The key is recomputed for each database entry, and every returned entry is added to
			// the cache, null values and unrequested ids included.
			final CacheKey cacheKey = functions.cacheKey(key);
			_cache.add(cacheKey.getCacheName(), cacheKey.getKey(), value);
		}
		return result;
	}

	@Nonnull
	public <I, D, M, P, A extends AuthorizationCheckContext> ListAndCount<M> getListAndCount(
			final P finderParameter,
			final int offset,
			final int limit,
			final GetByOffsetLimitInterface<I, D, M, P, A> functions,
			final A authorizationContext) {
		// The full id list is loaded to give the total count. With 25 ids, maxCount is 25 whatever
		// the offset and limit are.
		final List<I> ids = functions.getIds(finderParameter);
		final List<D> ds = getByIdsList(CollectionUtil.subList(ids, offset, offset + limit), functions);
		final ListAndCount<M> ms = new ListAndCount<>(ds.size());
		ms.setMaxCount(ids.size());
		// Rows that were not found are filtered out before mapping, so a page can hold fewer
		// entries than the limit.
		Iterables.addAll(ms, functions.map(Iterables.filter(ds, Predicates.notNull()), authorizationContext));
		return ms;
	}

	/**
	 * Blocks until the delete finishes. Interruption keeps the thread's interrupt flag and, like a
	 * failed delete, becomes a ServiceException.
	 */
	public void delete(final CacheKey cacheKey) {
		try {
			_cache.delete(cacheKey.getCacheName(), cacheKey.getKey()).get();
		} catch (final InterruptedException e) {
			LOG.warn("We got interrupted while wating for a delete", e);
			Thread.currentThread().interrupt();
			throw new ServiceException(e);
		} catch (final ExecutionException e) {
			LOG.error("We got an error while wating for a delete", e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Groups the non-null keys by cache name and sends one bulk delete per cache. It then waits
	 * for all of them and reports errors and interruptions the same way the single-key delete
	 * does.
	 */
	public void delete(final ImmutableSet<CacheKey> cacheKeys) {
		try {
			final ImmutableListMultimap<CacheName, CacheKey> keysByCache =
			Multimaps.index(Iterables.filter(cacheKeys, Predicates.notNull()), new Function<CacheKey, CacheName>() {
				@Override
				public CacheName apply(final CacheKey input) {
					return ObjectUtil.checkNotNull(input).getCacheName();
				}
			});
			final LinkedList<Future<Boolean>> futures =
			Lists.newLinkedList();
			for (final CacheName cache : keysByCache.keySet()) {
				final ImmutableList<CacheKey> keys = keysByCache.get(cache);
				futures.add(_cache.deleteKeys(cache,
						Iterables.filter(Iterables.transform(keys, CacheKey.TO_KEY_STRING), Predicates.notNull())));
			}
			new CollectedBooleanFuture(futures).get();
		} catch (final InterruptedException e) {
			LOG.warn("We got interrupted while wating for a delete", e);
			Thread.currentThread().interrupt();
			throw new ServiceException(e);
		} catch (final ExecutionException e) {
			LOG.error("We got an error while wating for a delete", e);
			throw new ServiceException(e);
		}
	}

	@Nonnull
	public Future<Boolean> asyncDelete(final CacheKey cacheKey) {
		return _cache.delete(cacheKey.getCacheName(), cacheKey.getKey());
	}
}
