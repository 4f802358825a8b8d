package de.braretix.onx.util.shared;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helpers for lists.
 */
@ParametersAreNonnullByDefault
public final class Lists {

    private Lists() {
        // only static utility
    }

    /**
     * Indexes the elements by a key, in list order. If two elements have the same key, the later
     * one wins.
     *
     * @return an unmodifiable map from key to element
     */
    @Nonnull
    public static <K, T> Map<K, T> toMap(final List<? extends T> list, final Function<? super T, ? extends K> keyFunction) {
        final Map<K, T> result = new LinkedHashMap<>();
        for (final T element : list) {
            result.put(keyFunction.apply(element), element);
        }
        return Collections.unmodifiableMap(result);
    }
}
