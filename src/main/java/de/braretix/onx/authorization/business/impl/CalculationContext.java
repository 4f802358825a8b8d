/*
 * Resolves authorization lookups in batches, turning each looked-up value into a BoolExpr through
 * a callback. Each load operation gets its own InterimResults, found by the operation's cache key.
 * A lookup first checks that operation's local results, then peeks into the shared cache. A key
 * still unknown is queued, and the caller gets an UnresolvedBoolExpr placeholder that asks the
 * same InterimResults again when evaluated. Callers commit queued keys with addKeys or drop them
 * with forgetKeys. loadMissingValues then fetches each operation's committed keys in one batch, so
 * placeholders evaluated afterwards find their values.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.configfile.boolexpr.AbstractUnresolvedBoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.EvalContext;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.boolexpr.VarExpr;
import de.braretix.onx.common.shared.model.Authority;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Collects the keys of pending lookups so that missing values can be loaded in batches.
 */
@ParametersAreNonnullByDefault
class CalculationContext {

   @FunctionalInterface
   interface CalculationCallback<V> {
      @Nonnull
      BoolExpr onFound(@Nonnull V value);
   }

   private static final class UnresolvedBoolExpr<K, V> extends AbstractUnresolvedBoolExpr<VarExpr> {
      private final K _key;
      private final CalculationCallback<V> _callback;
      private final InterimResults<K, V> _interimResults;

      private UnresolvedBoolExpr(final Authority authority, final InterimResults<K, V> interimResults, final K key, final CalculationCallback<V> callback) {
         super(BoolExpr.var(authority), key, interimResults._cache._load.getCacheKey(), callback);
         _interimResults = interimResults;
         _key = key;
         _callback = callback;
      }

      @Override
      public BoolExpr eval(final EvalContext context) throws EvalException {
         // Evaluation delegates to InterimResults.get. If the value has arrived, the result is the
         // callback's expression; otherwise the key is queued again and this same placeholder is
         // returned.
         return _interimResults.get(this);
      }
   }

   @ParametersAreNonnullByDefault
   private static final class InterimResults<K, V> {
      /**
       * Values known to this context for one operation, filled from cache peeks and from batch
       * loads.
       */
      private final Map<K, V> _results = Maps.newHashMap();

      /**
       * Keys committed for the next batch load; only addKeys fills it and only loadMissingValues
       * empties it.
       */
      private final Set<K> _missing = Sets.newHashSet();

      /**
       * Keys asked for since the last addKeys or forgetKeys call, not yet committed for loading.
       */
      private final Set<K> _keysToAdd = Sets.newHashSet();

      private final HasAuthorizationCache.AuthorizationContextCache<K, V> _cache;

      private InterimResults(final HasAuthorizationCache.AuthorizationContextCache<K, V> cache) {
         _cache = cache;
      }

      private void loadMissingValues() {
         if (!_missing.isEmpty()) {
            _results.putAll(_cache.load(_missing));
         }

         // Cleared after the load so the same keys are not fetched again on the next call.
         _missing.clear();
      }

      @Nonnull
      private BoolExpr get(final UnresolvedBoolExpr<K, V> expr) {
         // A null authority makes an unresolved key return this existing placeholder instead of
         // creating a new one.
         return get(null, expr, expr._key, expr._callback);
      }

      @Nonnull
      private BoolExpr get(@Nullable final Authority authority, @Nullable final UnresolvedBoolExpr<K, V> expr, final K key, final CalculationCallback<V> callback) {
         // The lookup order is local results, then the shared cache, then queueing the key. A
         // cache hit is copied into _results so later lookups stay local.
         V result = _results.get(key);
         if (result != null) {
            return callback.onFound(result);
         }

         final V cacheResult = _cache.peek(key);
         if (cacheResult != null) {
            _results.put(key, cacheResult);
            return callback.onFound(cacheResult);
         }

         _keysToAdd.add(key);

         // The authority is needed only to build a fresh placeholder; a re-evaluation passes null
         // and reuses expr.
         if (authority != null) {
            return new UnresolvedBoolExpr<K, V>(authority, this, key, callback);
         }

         if (expr != null) {
            return expr;
         }

         throw new IllegalArgumentException("One of the two first parameters needs to be not null!");
      }

      private void addKeys() {
         _missing.addAll(_keysToAdd);
         forgetKeys();
      }

      private void forgetKeys() {
         _keysToAdd.clear();
      }
   }

   /**
    * Keyed by LoadOperation.getCacheKey(). The unchecked casts rely on equal cache keys always
    * going with the same K and V types.
    */
   private final Map<Object, InterimResults<?, ?>> _interimResults = Maps.newHashMap();

   private final HasAuthorizationCache _cacheHolder;

   CalculationContext(final HasAuthorizationCache cacheHolder) {
      _cacheHolder = cacheHolder;
   }

   void loadMissingValues() {
      for (final InterimResults<?, ?> interimResult : _interimResults.values()) {
         interimResult.loadMissingValues();
      }
   }

   @Nonnull
   @SuppressWarnings("unchecked")
   private <K, V> BoolExpr get(final Authority authority, final K key, final LoadOperation<K, V> load, final CalculationCallback<V> callback) {
      return this.<K, V> getInterimResults(load).get(authority, null, key, callback);
   }

   @Nonnull
   <K, V> BoolExpr get(final Authority authority, final K key, final Function<Set<K>, Map<K, V>> load, final CalculationCallback<V> callback) {
      final LoadOperation<K, Optional<V>> optional = LoadOperation.optional(load);
      // The loader is wrapped so its values become Optional. A present value is passed to the
      // callback, and an absent one evaluates to BoolExpr.FALSE without calling it.
      return get(authority, key, optional, (novalue) -> novalue.transform(callback::onFound).or(BoolExpr.FALSE));
   }

   @Nonnull
   <K> BoolExpr filter(final Authority authority, final K key, final Function<Set<K>, Set<? extends K>> load, final CalculationCallback<Boolean> callback) {
      return get(authority, key, new LoadOperation<K, Boolean>() {
         @Override
         public Map<K, Boolean> load(final Set<K> keys) {
            final Set<? extends K> filtered = load.apply(keys);
            // Turns the filtered subset into a yes/no map over every requested key; for example,
            // keys {a, b, c} with filtered {b} give {a=false, b=true, c=false}.
            return Maps.asMap(keys, (input) -> filtered.contains(input));
         }

         @Override
         public Object getCacheKey() {
            // The key holds the function's class, not the function instance, so filter calls whose
            // functions share a class share one InterimResults and cache.
            return ImmutableList.of("filter", load.getClass());
         }
      }, callback);
   }

   void addKeys() {
      for (final InterimResults<?, ?> interimResults : _interimResults.values()) {
         interimResults.addKeys();
      }
   }

   void forgetKeys() {
      for (final InterimResults<?, ?> interimResults : _interimResults.values()) {
         interimResults.forgetKeys();
      }
   }

   @SuppressWarnings("unchecked")
   @Nonnull
   private <K, V> InterimResults<K, V> getInterimResults(final LoadOperation<K, V> operation) {
      final InterimResults<K, V> interimResults = (InterimResults<K, V>) _interimResults.get(operation.getCacheKey());
      if (interimResults != null) {
         return interimResults;
      }

      // Created lazily on the first lookup for an operation, with the cache the holder hands out
      // for that operation.
      final InterimResults<K, V> newInterimResults = new InterimResults<>(_cacheHolder.<K, V> getCache(operation));
      _interimResults.put(operation.getCacheKey(), newInterimResults);
      return newInterimResults;
   }
}
