/*
 * Caches one value per key, created on demand by the subclass's create method and shared through a
 * concurrent map. get serves hits directly; on a miss it may first empty the whole map when it is
 * over its size limit, then creates a value and stores it only if no other thread stored one
 * first. apply adapts this to Guava's Function, and wrap turns any Function into such a cache.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class ValueOfMap<K, V> implements Function<K, V> {
  private static final int MAX_CONTENT = 200;

  private final ConcurrentMap<K, V> _map = Maps.newConcurrentMap();
  private final int _maxContent;

  protected ValueOfMap() {
    this(MAX_CONTENT);
  }

  protected ValueOfMap(final int maxContent) {
    this._maxContent = maxContent;
  }

  @SuppressWarnings("null")
  @Nonnull
  public final V get(@Nonnull final K key) {
    final V result = this._map.get(key);
    if (result != null) {
      return result;
    }
    // avoid growing too big.
    // Could use LRU instead.
    if (this._map.size() > this._maxContent) {
      // The size is checked only on a miss, before inserting: with the default limit 200, a map
      // holding 201 entries is emptied and ends with 1, while one holding 200 grows to 201.
      this._map.clear();
    }
    final V newResult = create(key);
    // Two threads missing the same key may both call create, but putIfAbsent keeps the first
    // stored value and both callers get that one.
    final V existing = this._map.putIfAbsent(key, newResult);
    return existing != null ? existing : newResult;
  }

  @Override
  public final V apply(final K input) {
    // A null input returns null without touching the map, since get and create require a non-null
    // key.
    return input != null ? this.get(input) : null;
  }

  @Nonnull
  protected abstract V create(@Nonnull K key);

  @Nonnull
  public static <K, V> ValueOfMap<K, V> wrap(@Nonnull final Function<K, V> function) {
    return new ValueOfMap<K, V>() {
      @Override
      @Nonnull
      protected V create(final K key) {
        return function.apply(key);
      }
    };
  }

  @CheckForNull
  protected final V put(@Nonnull final K key, @Nonnull final V value) {
    // Preloads a value without calling create or checking the size limit, and returns the value it
    // replaced, if any.
    return this._map.put(key, value);
  }

  protected final void putAll(@Nonnull final Map<? extends K, ? extends V> map) {
    this._map.putAll(map);
  }
}
