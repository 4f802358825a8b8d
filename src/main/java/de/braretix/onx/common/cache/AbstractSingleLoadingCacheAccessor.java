/*
 * Reads one value per key from a cache and, on a miss, loads it through the subclass's database
 * hook and stores it, caching a null result as a sentinel so later lookups skip the database. Map
 * lookups call getSingle once per key, so each key costs its own cache round trip and keys with no
 * value are left out. The static factory builds an instance from two functions, one for loading
 * and one for the cache key.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableMap;

import java.util.Set;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public abstract class AbstractSingleLoadingCacheAccessor<C extends CacheName, I, O> extends
        AbstractSingleValueCacheAccessor<C, I, O> {

    protected AbstractSingleLoadingCacheAccessor(
            final CacheClient<? super C> cache, final C name) {
        super(cache, name);
    }

    @Override
    public final @Nullable O getSingle(final I input) {
        final Object result = _cache.get(_name, keyToString(input));
        // A stored null sentinel means the database already reported no value, so null comes back
        // without reloading.
        if (CacheClient.NullValue.INSTANCE == result) {
            return null;
        }
        if (result != null) {
            return castAndCopy(result);
        }
        // On a cache miss the value is loaded and stored, with null stored as the sentinel. The
        // caller gets its own copy, so it never holds the instance placed in the cache.
        final O newResult = getFromDatabaseSingle(input);
        putIntoCache(input, newResult);
        return newResult != null ? copyObject(newResult) : null;
    }

    @Override
    public ImmutableMap<I, O> getMap(final Set<? extends I> inputs) {
        final ImmutableMap.Builder<I, O> resultBuilder = ImmutableMap.builder();
        for (final I i : inputs) {
            final O o = getSingle(i);
            if (o != null) {
                resultBuilder.put(i, o);
            }
        }
        return resultBuilder.build();
    }

    protected abstract @Nullable O getFromDatabaseSingle(final I input);

    public static <C extends CacheName, I, O> AbstractSingleLoadingCacheAccessor<C, I, O> create(
            final CacheClient<? super C> cache,
            final C name,
            final Function<? super I, ? extends O> databaseOperation,
            final Function<? super I, String> keyFunction) {
        return new AbstractSingleLoadingCacheAccessor<C, I, O>(cache, name) {

            @Override
            protected O getFromDatabaseSingle(final I input) {
                return databaseOperation.apply(input);
            }

            @Override
            protected String keyToString(final I key) {
            	return keyFunction.apply(key);
            }

        };
    }

}
