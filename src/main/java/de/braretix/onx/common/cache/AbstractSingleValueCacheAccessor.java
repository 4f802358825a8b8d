/*
 * Base for accessors that hold one value per key. It casts and copies cached objects, writes
 * values back with a null sentinel, and answers list lookups through the subclass's getMap.
 */
package de.braretix.onx.common.cache;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import org.jspecify.annotations.Nullable;

abstract class AbstractSingleValueCacheAccessor<C extends CacheName, I, O> extends AbstractCacheAccessor<C, I, O>
    implements SingleValueCacheAccessor<I, O> {

  AbstractSingleValueCacheAccessor(final CacheClient<? super C> cache, final C name) {
    super(cache, name);
  }

  /**
   * The cast is unchecked, so a cached object of the wrong type fails only where the caller uses
   * it.
   */
  @SuppressWarnings({
      "unchecked", "boxing", "TypeParameterUnusedInFormals"
  })
  protected final O castAndCopy(final Object cachedResult) {
    final O casted = (O) cachedResult;
    return copyObject(casted);
  }

  /**
   * Returns the same object by default; overriding it gives callers and the cache separate
   * instances.
   */
  protected O copyObject(final O o) {
    return o;
  }

  protected final void putIntoCache(final I input, final @Nullable O value) {
    _cache.add(_name, keyToString(input), value != null ? copyObject(value) : CacheClient.NULL);
  }

  /**
   * Removes duplicate inputs for a single getMap call, then walks the original order and drops
   * keys without a value: inputs [a, b, a] with only a found as x give [x, x].
   */
  @Override
  public final ImmutableList<O> getList(final Iterable<? extends I> inputs) {
    final ImmutableMap<I, O> mapResults = getMap(ImmutableSet.copyOf(inputs));
    final ImmutableList.Builder<O> resultBuilder = ImmutableList.builder();
    for (final I i : inputs) {
      final O mapResult = mapResults.get(i);
      if (mapResult != null) {
        resultBuilder.add(mapResult);
      }
    }
    return resultBuilder.build();
  }
}
