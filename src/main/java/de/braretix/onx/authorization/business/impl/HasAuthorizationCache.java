/*
 * Declares how a component supplies a per-operation cache, and provides that cache.
 * AuthorizationContextCache keeps up to 200 values per LoadOperation and, on a batch load, sends
 * only the keys it does not hold to the operation. Keys are wrapped in Optional so that a null key
 * can be cached too, because Guava caches reject null keys.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.util.Optionals;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

interface HasAuthorizationCache {
  @Nonnull
  <K, V> AuthorizationContextCache<K, V> getCache(@Nonnull LoadOperation<K, V> load);

  final class AuthorizationContextCache<K, V> {
    final LoadOperation<K, V> _load;

    private final Cache<Optional<K>, V> _cache = CacheBuilder.newBuilder().maximumSize(200).build();

    AuthorizationContextCache(@Nonnull final LoadOperation<K, V> load) {
      _load = load;
    }

    @Nonnull
    Map<K, V> load(@Nonnull final Iterable<? extends K> keys) {
      final ImmutableSet<Optional<K>> optionalKeys = ImmutableSet
          .copyOf(Iterables.transform(keys, Optionals.fromNullableFunction()));
      final ImmutableMap<Optional<K>, V> existing = _cache.getAllPresent(optionalKeys);
      // Only keys absent from the cache go to the operation. For example, keys {a, b} with a
      // cached call _load.load({b}).
      final Sets.SetView<Optional<K>> missingOptional = Sets.difference(optionalKeys, existing.keySet());
      final Set<K> missing = Sets.newHashSet(Iterables.transform(missingOptional, Optionals.orNullFunction()));

      final Map<? extends K, ? extends V> loaded = _load.load(missing);

      final HashMap<K, V> result = Maps.newHashMap();

      for (final Map.Entry<Optional<K>, V> entry : existing.entrySet()) {
        result.put(entry.getKey().orNull(), entry.getValue());
      }

      for (final K key : missing) {
        final V value = loaded.get(key);
        // Every missing key is stored, so the operation must return a non-null value for each key
        // it was asked for; Guava's Cache.put rejects null.
        _cache.put(Optional.fromNullable(key), value);
        result.put(key, value);
      }

      return result;
    }

    @CheckForNull
    V peek(@Nullable final K key) {
      // Reads without loading and returns null on a miss, which CalculationContext uses to decide
      // whether a key must be queued.
      return _cache.getIfPresent(Optional.fromNullable(key));
    }
  }
}
