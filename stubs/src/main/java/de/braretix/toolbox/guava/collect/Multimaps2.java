// Stand-in for the maker's toolbox library (not served by any registry): additions to Guava's
// Multimaps.
package de.braretix.toolbox.guava.collect;

import com.google.common.collect.ImmutableSetMultimap;

/**
 * Multimap helpers that Guava's {@link com.google.common.collect.Multimaps} lacks.
 */
public final class Multimaps2 {

    private Multimaps2() {
    }

    /**
     * Pairs every key with every value. With keys {a, b} and values {1, 2} the result is
     * {a=[1, 2], b=[1, 2]}; an empty side gives an empty multimap.
     */
    public static <K, V> ImmutableSetMultimap<K, V> cartesianProduct(final Iterable<? extends K> keys,
                                                                     final Iterable<? extends V> values) {
        final ImmutableSetMultimap.Builder<K, V> builder = ImmutableSetMultimap.builder();
        for (final K key : keys) {
            builder.putAll(key, values);
        }
        return builder.build();
    }
}
