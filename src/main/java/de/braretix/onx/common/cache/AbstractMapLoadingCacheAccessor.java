/*
 * Serves single-valued lookups for a set of inputs by reading their cache entries in one bulk
 * request. Every input whose entry is absent is loaded with one batched database call, and those
 * results are written back into the cache. getSingle is getMap for one input, so both follow the
 * same caching rules.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public abstract class AbstractMapLoadingCacheAccessor<C extends CacheName, I, O>
        extends AbstractSingleValueCacheAccessor<C, I, O> {

    protected AbstractMapLoadingCacheAccessor(
            @Nonnull final CacheClient<? super C> cache, @Nonnull C name) {
        super(cache, name);
    }

    /**
     * Above the pass-through limit the cache is bypassed entirely and nothing is written back. In
     * the cached path an absent entry means not yet loaded. The CacheClient.NULL sentinel means
     * known to have no value, so that input is left out of the result without another database
     * call. Missing inputs are written back even when the database returned nothing for them.
     */
    @Override
    public final ImmutableMap<I, O> getMap(final Set<? extends I> inputs) {
        if (isPassThrough(inputs)) {
            return ImmutableMap.copyOf(getFromDatabaseMulti(inputs));
        }
        final Map<String, Object> cacheResults = _cache.getBulk(_name, createKeys(inputs));
        final ImmutableMap.Builder<I, O> result = ImmutableMap.builder();
        final ImmutableSet.Builder<I> missingKeysBuilder = ImmutableSet.builder();
        for (final I input : inputs) {
            final String key = keyToString(input);
            Object cachedResult = cacheResults.get(key);
            if (cachedResult == null) {
                missingKeysBuilder.add(input);
                continue;
            }
            if (!CacheClient.NULL.equals(cachedResult)) {
                result.put(input, this.<O> castAndCopy(cachedResult));
            }
        }
        final ImmutableSet<I> missingKeys = missingKeysBuilder.build();
        if (!missingKeys.isEmpty()) {
            final Map<? extends I, ? extends O> dbResults = getFromDatabaseMulti(missingKeys);
            for (I input : missingKeys) {
                O dbResult = dbResults.get(input);
                putIntoCache(input, dbResult);
                if (dbResult != null) {
                    result.put(input, copyObject(dbResult));
                }
            }
        }
        return result.build();
    }

    @Override
    public final O getSingle(final I input) {
        return getMap(ImmutableSet.of(input)).get(input);
    }
    

    /**
     * Gets objects from the database for multiple inputs at once.
     *
     * @param inputs
     *            inputs to get objects for
     * @return map with objects for entries
     */
    @Nonnull
    protected abstract Map<? extends I, ? extends O> getFromDatabaseMulti(
            @Nonnull final Set<? extends I> inputs);
}
