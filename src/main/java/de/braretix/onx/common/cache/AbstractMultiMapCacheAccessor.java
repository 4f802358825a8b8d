/*
 * Maps each input to a collection of values, with the multimap, builder and collection types
 * chosen by subclasses through createBuilder, build and get. getMultiMap collects cached
 * collections into one builder. It loads every input whose entry is absent with a single
 * getListFromDatabase call into the same builder, then caches each loaded input's collection.
 * Database rows become key and value through objectToKey and objectToValue, and getSingle is
 * getMultiMap for one input.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class AbstractMultiMapCacheAccessor<C extends CacheName, I, O, T, M extends ImmutableMultimap<I, O>, B extends ImmutableMultimap.Builder<I, O>, IC extends ImmutableCollection<O>>
        extends AbstractMultiValueCacheAccessor<C, I, O, IC> {

    protected AbstractMultiMapCacheAccessor(
            @Nonnull final CacheClient<? super C> cache, @Nonnull C name) {
        super(cache, name);
    }

    @Override
    public final IC getSingle(final I input) {
        return get(getMultiMap(ImmutableSet.of(input)), input);
    }

    /**
     * Large requests skip the cache and cache nothing. An entry holding the CacheClient.NULL
     * sentinel adds nothing to the result and is not reloaded.
     */
    @Override
    public final M getMultiMap(final Set<? extends I> inputs) {
        if (isPassThrough(inputs)) {
            return loadFromDatabase(createBuilder(), inputs);
        }
        final B result = createBuilder();
        final Map<String, Object> cacheResults = _cache.getBulk(_name, createKeys(inputs));
        final ImmutableSet.Builder<I> missingKeysBuilder = ImmutableSet.builder();
        for (final I input : inputs) {
            final String key = keyToString(input);
            Object cachedResult = cacheResults.get(key);
            if (cachedResult == null) {
                missingKeysBuilder.add(input);
                continue;
            }
            if (!CacheClient.NULL.equals(cachedResult)) {
                result.putAll(input, castAndCopy(cachedResult));
            }
        }
        final ImmutableSet<I> missingKeys = missingKeysBuilder.build();
        M finalResult = loadFromDatabase(result, missingKeys);
        // Each missing input is cached with its loaded collection, which is empty when the
        // database had no rows for it, so the next lookup hits the cache instead of the database.
        for (final I input : missingKeys) {
            putIntoCache(input, get(finalResult, input));
        }
        return finalResult;
    }

    /**
     * With no missing keys the database is not queried and only the builder is built. Rows that
     * are null or give a null key or value are skipped. Each value is wrapped in a one-element
     * list so copyCollection can copy it before it is added.
     */
    @Nonnull
    private M loadFromDatabase(@Nonnull final B resultBuilder, @Nonnull final Set<? extends I> missingKeys) {
        if (!missingKeys.isEmpty()) {
            Iterable<? extends T> dbResults = getListFromDatabase(missingKeys);
            for (final T dbResult : dbResults) {
                if (dbResult == null) {
                    continue;
                }
                final I key = objectToKey(dbResult);
                if (key == null) {
                    continue;
                }
                final O objectToValue = objectToValue(dbResult);
                if (objectToValue == null) {
                    continue;
                }
                resultBuilder.putAll(key, this.copyCollection(ImmutableList.of(objectToValue)));

            }
        }

        return build(resultBuilder);
    }

    @CheckForNull
    protected abstract O objectToValue(@Nonnull final T dbResult);

    @Nonnull
    protected abstract IC get(@Nonnull final M map, @Nonnull final I input);

    @Nonnull
    protected abstract M build(@Nonnull final B builder);

    @Nonnull
    protected abstract B createBuilder();

    /**
     * Gets key for given result of {@link #getListFromDatabase(java.util.Set)}.
     *
     * @param dbResult
     *            result of {@link #getListFromDatabase(java.util.Set)}
     * @return key for given result
     */
    @CheckForNull
    protected abstract I objectToKey(@Nonnull final T dbResult);

    @Nonnull
    protected abstract Iterable<? extends T> getListFromDatabase(@Nonnull final Set<? extends I> keys);

}
