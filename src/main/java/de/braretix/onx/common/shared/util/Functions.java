package de.braretix.onx.common.shared.util;

import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * General {@link Function} utils.
 */
@ParametersAreNonnullByDefault
public final class Functions {

	private Functions() {
		// prevent instantiation
	}

	/**
	 * Returns a function that will look for the first non-<code>null</code>
	 * result of the given {@code mappers}.
	 * @param mappers the mappers to be tried.
	 * @return a function that will look for the first non-<code>null</code> result.
	 */
	@SafeVarargs
	@Nonnull
	public static <T, R> Function<T, R> findFirstNonNull(final Function<T, R>... mappers) {
		// Mappers are tried lazily, in order, and none runs after the first non-null result. With
		// no mappers, or only null results, the function returns null.
		return input -> Stream.of(mappers)
						.map(m -> m.apply(input))
						.filter(Objects::nonNull)
						.findFirst()
						.orElse(null);
	}
}
