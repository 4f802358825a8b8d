/*
 * Static helpers that build, join, split and subtract Guava multimaps. Builders are filled either
 * from a key function with sorted values or from a map of key to value iterable; putMap does the
 * filling and the two factory methods only choose list or set semantics. partition and difference
 * return lazy views, so their contents follow later changes to the caller's multimap.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Streams;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public final class Multimaps2 {

    private Multimaps2() {}

    /**
     * Keys keep the order in which they first appear, while orderValuesBy sorts the values under
     * each key; "bb", "a", "cc" keyed by length with natural order give 2=[bb, cc], 1=[a].
     */
    public static <K, V> ImmutableListMultimap<K, V> indexWithOrderedValues(
        final Iterable<? extends V> values, final Function<? super V, K> keyFunction,
        final Comparator<V> comparator) {
        Preconditions.checkNotNull(keyFunction);
        Preconditions.checkNotNull(comparator);
        final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
        builder.orderValuesBy(comparator);
        for (final Iterator<? extends V> valuesIterator = values.iterator(); valuesIterator
            .hasNext();) {
            final V value = valuesIterator.next();
            // A null value fails here, before the key function sees it; a null key returned by the
            // function is rejected by the immutable builder.
            Preconditions.checkNotNull(value);
            builder.put(keyFunction.apply(value), value);
        }
        return builder.build();
    }

    public static @Nullable String joinMultimap(final Multimap<String, String> multimap,
            final Joiner entryJoiner, final Joiner keyValueJoiner) {
        return joinMultimap(multimap.entries(), entryJoiner, keyValueJoiner);
    }

    public static @Nullable String joinMultimap(final Iterable<Map.Entry<String, String>> multimapEntries,
            final Joiner entryJoiner, final Joiner keyValueJoiner) {
        // Null entries become null elements, so entryJoiner's configuration decides whether they
        // are skipped, replaced or throw; entries a=1, b=2 with "&" and "=" joiners give
        // "a=1&b=2".
        return entryJoiner.join(Streams.stream(multimapEntries).map(entry -> {
            return entry != null
                    ? keyValueJoiner.join(entry.getKey(), entry.getValue())
                    : null;
        }).iterator());
    }

    public static <K, V> ImmutableSetMultimap<K, V> newImmutableSetMultimap(
        final Map<? extends K, ? extends Iterable<? extends V>> map) {
        return Multimaps2.<K, V,
                ImmutableSetMultimap.Builder<K, V>> putMap(ImmutableSetMultimap.builder(),
                    map).build();
    }

    public static <K, V> ImmutableListMultimap<K, V> newImmutableListMultimap(
        final Map<? extends K, ? extends Iterable<? extends V>> map) {
        return Multimaps2.<K, V,
                ImmutableListMultimap.Builder<K, V>> putMap(ImmutableListMultimap.builder(),
                    map).build();
    }

    /**
     * Returns the same builder so callers can chain build(); a set builder collapses duplicate
     * values under one key, a list builder keeps them in iteration order.
     */
    public static <K, V, B extends ImmutableMultimap.Builder<K, V>> B putMap(final B builder,
            final Map<? extends K, ? extends Iterable<? extends V>> map) {
        for (final Map.Entry<? extends K, ? extends Iterable<? extends V>> entry : map.entrySet()) {
            builder.putAll(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    public static <K, V> Iterable<ImmutableSetMultimap<K, V>> partition(final SetMultimap<K, V> multimap,
            final int size) {
        // Each chunk holds size entries and the last may be smaller, so 5 entries with size 2 give
        // 2, 2 and 1; size must be positive, and every iteration re-splits and copies the current
        // entries.
        return FluentIterable.from(Iterables.partition(multimap.entries(), size))
            .transform(chunk -> ImmutableSetMultimap.copyOf((Iterable<Map.Entry<K, V>>)chunk));
    }

    public static <K, V> SetMultimap<K, V> difference(final SetMultimap<K, V> a, final Multimap<?, ?> b) {
        // Entries match by key and value equality, so a={x=[1,2]} minus b={x=[2]} gives {x=[1]};
        // b's entries are checked again on each access.
        return Multimaps.filterEntries(a, Predicates.not(Predicates.in(b.entries())));
    }
}
