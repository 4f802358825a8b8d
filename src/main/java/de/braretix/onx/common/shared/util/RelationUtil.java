package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class RelationUtil {
  private RelationUtil() {
    // utility
  }
  
  /**
   * For the given {@code keys} and provided direct relations this method determines the transitive
   * relations.
   * 
   * @param keys The initial keys to which relations shall be determined.
   * @param loadRelationFunction The function to determine direct relations for a set of keys.
   * @return An immutable set multimap where each entry describes a transitive relation.
   */
  @Nonnull
  public static <K> ImmutableSetMultimap<K, K> loadTransitiveRelations(final Set<K> keys,
      Function<? super HashSet<K>, ? extends Multimap<? extends K, ? extends K>> loadRelationFunction) {
    // Loads breadth first, and each round asks only for keys not loaded before. So every key
    // reaches loadRelationFunction at most once, and cyclic relations still end the loop.
    final ImmutableSetMultimap.Builder<K, K> allRelations =
        ImmutableSetMultimap.builder();
    final HashSet<K> loadedKeys = new HashSet<>();
    final HashSet<K> missingKeys = new HashSet<>(keys);
    while (!missingKeys.isEmpty()) {
      Multimap<? extends K, ? extends K> directRelations =
          loadRelationFunction.apply(missingKeys);
      allRelations.putAll(directRelations);
      // Loaded keys must be recorded before the removeAll below. Otherwise targets inside the
      // current batch, including self-relations, would be requested again.
      loadedKeys.addAll(missingKeys);
      missingKeys.addAll(directRelations.values());
      missingKeys.removeAll(loadedKeys);
    }
    // Relations of every reached key are loaded, but the result holds entries only for the initial
    // keys.
    return flattenTransitiveRelations(keys, allRelations.build());
  }

  /**
   * For the given {@code keys} and provided direct relations this method determines the transitive
   * relations.
   * 
   * @param keys The initial keys to which relations shall be determined.
   * @param relations The relations to flatten.
   * @return An immutable set multimap where each entry describes a transitive relation.
   */
  @Nonnull
  public static <K> ImmutableSetMultimap<K, K> flattenTransitiveRelations(final Set<K> keys,
      final Multimap<K, ? extends K> relations) {
    // function determining all direct and indirect relations of a given key
    Function<K, Iterable<K>> indirectFunction = new NullPermeableFunction<K, Iterable<K>>() {
      // Recurses through the related keys, visiting each key once, and then appends the direct
      // relations, so A→B, B→C yields A→{C, B}. A key without relations gets no entry at all.
      @Override
      protected Iterable<K> applySafe(K input) {
        Set<K> out = new LinkedHashSet<>();
        collectRelations(input, relations, new HashSet<K>(), out);
        return out;
      }
    };
    ImmutableSetMultimap.Builder<K, K> result = ImmutableSetMultimap.builder();
    for (K key : keys) {
      // determine all direct and indirect relations for the given key
      result.putAll(key, indirectFunction.apply(key));
    }
    return result.build();
  }

  private static <K> void collectRelations(K input, Multimap<K, ? extends K> relations,
      Set<K> visited, Set<K> out) {
    Iterable<? extends K> direct = relations.get(input);
    for (K target : direct) {
      if (visited.add(target)) {
        collectRelations(target, relations, visited, out);
      }
    }
    for (K target : direct) {
      out.add(target);
    }
  }

}
