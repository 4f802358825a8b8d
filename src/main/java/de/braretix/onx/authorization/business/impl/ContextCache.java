/*
 * Memoizes one computed value in a shared Guava cache, using the ContextCache object itself as the
 * key. Equality depends only on the method name and the parameter array, so separate instances
 * with equal method and parameters hit the same entry.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.cache.Cache;

import java.util.Arrays;

import javax.annotation.Nonnull;

import org.apache.commons.lang.ObjectUtils;

abstract class ContextCache<T> {
   private final Object[] _params;
   private final String _method;

   private final Cache<ContextCache<?>, Object> _cache;

   protected ContextCache(@Nonnull final Cache<ContextCache<?>, Object> cache, @Nonnull final String method, @Nonnull final Object... params) {
      _cache = cache;
      _method = method;
      _params = params;
   }

   @Nonnull
   protected abstract T loadValue();

   @Override
   public final boolean equals(final Object obj) {
      // The runtime class is not compared, so different subclasses with the same method name and
      // parameters count as equal keys.
      return obj == this || obj != null && obj instanceof ContextCache && ObjectUtils.equals(_method, ((ContextCache<?>) obj)._method)
            && Arrays.equals(_params, ((ContextCache<?>) obj)._params);
   }

   @Override
   public final int hashCode() {
      return _method.hashCode() ^ Arrays.hashCode(_params);
   }

   @SuppressWarnings("unchecked")
   @Nonnull
   final T load() {
      // loadValue runs only on a cache miss. Its result must be non-null, since Guava's Cache.put
      // rejects null values.
      final Object cachedResult = _cache.getIfPresent(this);
      if (cachedResult != null) {
         return (T) cachedResult;
      }

      final T newResult = loadValue();
      _cache.put(this, newResult);
      return newResult;
   }

   @Override
   public String toString() {
      return "Cache " + _method + "(" + Arrays.toString(_params) + ")";
   }
}
