package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;

/**
 * Utility methods concerning {@link Teaser}s.
 *
 */
public final class Teasers {

	private Teasers() {
		// utility class, no instances
	}

	/**
	 * Converts a {@link Teaser} to its type. If the input is null the output is null.
	 *
	 * @return the function.
	 */
	@Nonnull
	public static <I extends Id, T extends Type> Function<Teaser<I, T>, T> toType() {
		// A new function is created on each call so that the type parameters fit each caller. A
		// null teaser gives null.
		return new Function<Teaser<I, T>, T>() {
			@Override
			public T apply(final Teaser<I, T> input) {
				return input != null ? input.getType() : null;
			}
		};
	}

}
