/*
 * Guava Function factories that convert between nullable values and Guava Optional, for use in
 * Guava transforms.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.base.Optional;

public class Optionals {

    public static <T> Function<T, Optional<T>> fromNullableFunction() {
        return new Function<T, Optional<T>>() {

            @Override
            public Optional<T> apply(final T input) {
                return Optional.fromNullable(input);
            }
        };
    }

    public static <T> Function<Optional<T>, T> orNullFunction() {
        return new Function<Optional<T>, T>() {

            @Override
            public T apply(final Optional<T> input) {
                // Absent maps to null, but the Optional passed in must itself be non-null or
                // isPresent throws.
                return input.isPresent()
                        ? input.orNull()
                        : null;
            }

        };
    }

}
