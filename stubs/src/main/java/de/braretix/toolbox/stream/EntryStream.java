// Stand-in for the maker's toolbox library (not served by any registry): a java.util.stream.Stream
// of key/value pairs whose operations take the key and the value as separate arguments.
package de.braretix.toolbox.stream;

import com.google.common.collect.Multimap;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * Lazy stream of entries. Keys and values may be null (for example after mapping through a map
 * lookup), so they can be filtered out afterwards.
 *
 * @param <K> key type
 * @param <V> value type
 */
public final class EntryStream<K, V> {

    private final Stream<Map.Entry<K, V>> _entries;

    private EntryStream(final Stream<Map.Entry<K, V>> entries) {
        _entries = entries;
    }

    /**
     * @return a stream over the entries of the map, in its iteration order
     */
    public static <K, V> EntryStream<K, V> from(final Map<? extends K, ? extends V> map) {
        return new EntryStream<>(map.entrySet().stream().map(EntryStream::entry));
    }

    /**
     * @return a stream over all key/value pairs of the multimap, in its iteration order
     */
    public static <K, V> EntryStream<K, V> from(final Multimap<? extends K, ? extends V> multimap) {
        return new EntryStream<>(multimap.entries().stream().map(EntryStream::entry));
    }

    /**
     * Replaces each key by the function's result; the values stay.
     */
    public <K2> EntryStream<K2, V> mapKey(final Function<? super K, ? extends K2> mapper) {
        return new EntryStream<>(_entries.map(e -> entry(mapper.apply(e.getKey()), e.getValue())));
    }

    /**
     * Replaces each value by the function's result; the keys stay.
     */
    public <V2> EntryStream<K, V2> mapValue(final Function<? super V, ? extends V2> mapper) {
        return new EntryStream<>(_entries.map(e -> entry(e.getKey(), mapper.apply(e.getValue()))));
    }

    /**
     * Keeps the entries for which the predicate holds.
     */
    public EntryStream<K, V> filter(final BiPredicate<? super K, ? super V> predicate) {
        return new EntryStream<>(_entries.filter(e -> predicate.test(e.getKey(), e.getValue())));
    }

    /**
     * Keeps the entries whose key matches.
     */
    public EntryStream<K, V> filterKey(final Predicate<? super K> predicate) {
        return new EntryStream<>(_entries.filter(e -> predicate.test(e.getKey())));
    }

    /**
     * Keeps the entries whose value matches.
     */
    public EntryStream<K, V> filterValue(final Predicate<? super V> predicate) {
        return new EntryStream<>(_entries.filter(e -> predicate.test(e.getValue())));
    }

    /**
     * Hands each entry's key and value to the action (terminal).
     */
    public void forEach(final BiConsumer<? super K, ? super V> action) {
        _entries.forEachOrdered(e -> action.accept(e.getKey(), e.getValue()));
    }

    /**
     * Collects the entries (terminal), e.g. with {@link EntryCollectors}.
     */
    public <R> R collect(final Collector<? super Map.Entry<K, V>, ?, R> collector) {
        return _entries.collect(collector);
    }

    private static <K, V> Map.Entry<K, V> entry(final Map.Entry<? extends K, ? extends V> e) {
        return entry(e.getKey(), e.getValue());
    }

    private static <K, V> Map.Entry<K, V> entry(final K key, final V value) {
        return new SimpleImmutableEntry<>(key, value);
    }
}
