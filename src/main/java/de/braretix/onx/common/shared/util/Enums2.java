/*
 * Supplies null-tolerant Guava functions that map an enum constant to its ordinal or name, and
 * builds a name-to-constant lookup from an enum's values array.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import javax.annotation.Nonnull;

/**
 * Utils for dealing with Enums that go beyond what the standard API offers.
 */
public final class Enums2 {

	private Enums2() {
		// prevent instantiation
	}

	public static final Function<Enum<?>, Integer> ORDINAL = new Function<Enum<?>, Integer>() {
		public Integer apply(final Enum<?> input) {
			return (input != null) ? Integer.valueOf(input.ordinal()) : null;
		}
	};

	public static final Function<Enum<?>, String> NAME = new Function<Enum<?>, String>() {
		public String apply(final Enum<?> input) {
			return (input != null) ? input.name() : null;
		}
	};

	@Nonnull
	public static <E extends Enum<?>> ImmutableMap<String, E> index(@Nonnull final E[] values) {
		// Keys follow array order; Guava's uniqueIndex rejects duplicate or null keys, so a null
		// element in values fails.
		return Maps.uniqueIndex(Iterators.forArray(values), NAME);
	}

}
