package de.braretix.onx.util.shared;

import java.util.Collection;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helpers for streams.
 */
@ParametersAreNonnullByDefault
public final class Streams {

    private Streams() {
        // only static utility
    }

    /**
     * @return a sequential stream over the elements of the iterable
     */
    @Nonnull
    public static <T> Stream<T> stream(final Iterable<T> iterable) {
        return iterable instanceof Collection
                ? ((Collection<T>) iterable).stream()
                : StreamSupport.stream(iterable.spliterator(), false);
    }
}
