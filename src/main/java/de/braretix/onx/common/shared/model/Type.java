package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;

/**
 * a type which can be converted to a human readable name.
 *
 */
public interface Type extends Serializable {

	/**
	 * A null type maps to null; any other type maps to name().
	 */
	Function<Type, String>	TO_NAME	= new Function<Type, String>() {
		@Override
		public String apply(final Type input) {
			return input != null ? input.name() : null;
		}
	};

	/**
	 * {@link Enum#name()}.
	 *
	 * @return A human-readable name to choose the Enum by
	 */
	String name();

	/**
	 * categories for diverse types of Enums that do not belong to a given group.
	 *
	 */
	public static enum CommonTypes implements Type {
		/**
		 * This is the single constant for types that belong to no specific group.
		 */
		ALL;
	}
}
