package de.braretix.onx.common.shared.util;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Map helpers that Guava's {@code Maps} lacks.
 */
public final class Maps2 {

    private Maps2() {}

    /**
     * Unwraps the present values; keys mapped to an absent Optional are left out. Iteration order is
     * that of the given map.
     */
    public static <K, V> ImmutableMap<K, V> onlyPresentValues(
            final Map<? extends K, ? extends Optional<? extends V>> map) {
        final ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        for (final Map.Entry<? extends K, ? extends Optional<? extends V>> entry : map.entrySet()) {
            final Optional<? extends V> value = entry.getValue();
            if (value != null && value.isPresent()) {
                builder.put(entry.getKey(), value.get());
            }
        }
        return builder.build();
    }

    /**
     * The entries whose key is an instance of the given type, typed by it. Iteration order is that
     * of the given map.
     */
    public static <K, V> ImmutableMap<K, V> filterKeys(final Map<?, ? extends V> map, final Class<K> keyType) {
        final ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        for (final Map.Entry<?, ? extends V> entry : map.entrySet()) {
            if (keyType.isInstance(entry.getKey())) {
                builder.put(keyType.cast(entry.getKey()), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * The entries whose value is an instance of the given type, typed by it. Iteration order is that
     * of the given map.
     */
    public static <K, V> ImmutableMap<K, V> filterValues(final Map<? extends K, ?> map, final Class<V> valueType) {
        final ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        for (final Map.Entry<? extends K, ?> entry : map.entrySet()) {
            if (valueType.isInstance(entry.getValue())) {
                builder.put(entry.getKey(), valueType.cast(entry.getValue()));
            }
        }
        return builder.build();
    }
}
