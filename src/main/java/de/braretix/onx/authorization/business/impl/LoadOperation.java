package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A bulk operation that will load values for a set of keys.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
@ParametersAreNonnullByDefault
@FunctionalInterface
interface LoadOperation<K, V>
{
    /**
     * Loads a set of values.
     *
     * @param keys the keys to load values for
     * @return keys mapped to their values
     */
    @Nonnull
    Map<? extends K, ? extends V> load(Set<K> keys);

    /**
     * The cache key to use.
     * <p>
     * All LoadOperations using the same cache should be given uniqe cacheKeys
     *
     * @return the key under which to use the Cache
     */
    @Nonnull
    default Object getCacheKey()
    {
        // The default key is the implementing class, so two instances of one class share cache
        // entries and must load the same values.
        return getClass();
    }

    /**
     * Exposes a Function as a LoadOperation, but keeps the special case that when not found,
     * instead of responding with NULL, the Optional of nothing is returned.
     *
     * @param f   must not respond with Optional values, and must respond with all keys that should be in the Cache.
     * @param <K> the key type
     * @param <V> the value type
     * @return the new Bulk Operation
     */
    @Nonnull
    static <K, V> LoadOperation<K, Optional<V>> optional(final Function<? super Set<K>, ? extends Map<? extends K, ? extends V>> f)
    {
        return new LoadOperation<K, Optional<V>>()
        {
            @Override
            public final Map<K, Optional<V>> load(final Set<K> keys)
            {
                final Map<? extends K, ? extends V> m = f.apply(keys);
                // Every requested key gets an entry, absent when f returned no value, so misses
                // are cached too. Maps.asMap is a view that looks up m on each access.
                return Maps.asMap(keys, k -> Optional.fromNullable(m.get(k)));
            }

            @Override
            public final Object getCacheKey()
            {
                // The marker keeps this key apart from plain operations; two wrappers around
                // functions of the same class share one key.
                return ImmutableList.of("optional", f.getClass());
            }
        };
    }
}
