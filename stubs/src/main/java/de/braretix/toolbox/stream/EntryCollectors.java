// Stand-in for the maker's toolbox library (not served by any registry): collectors that gather
// map entries into Guava's immutable collections.
package de.braretix.toolbox.stream;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.Map;
import java.util.stream.Collector;

/**
 * Collectors for streams of {@link Map.Entry}, such as {@link EntryStream}.
 */
public final class EntryCollectors {

    private EntryCollectors() {
    }

    /**
     * Collects into an {@link ImmutableMap} in encounter order.
     *
     * @throws IllegalArgumentException on a duplicate key (when collecting)
     */
    public static <K, V> Collector<Map.Entry<K, V>, ?, ImmutableMap<K, V>> toImmutableMap() {
        return ImmutableMap.toImmutableMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    /**
     * Collects into an {@link ImmutableSetMultimap}; equal pairs are kept once.
     */
    public static <K, V> Collector<Map.Entry<K, V>, ?, ImmutableSetMultimap<K, V>> toImmutableSetMultimap() {
        return ImmutableSetMultimap.toImmutableSetMultimap(Map.Entry::getKey, Map.Entry::getValue);
    }
}
