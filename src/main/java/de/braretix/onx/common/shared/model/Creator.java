package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A creator takes some information (String) and creates an object out of it.
 */
public interface Creator<T> {

	/**
	 * A null creator maps to a null name, even though getName itself is never null.
	 */
	Function<Creator<?>, String> TO_NAME = new Function<Creator<?>, String>() {
		@Override
		public String apply(Creator<?> input) {
			return input != null ? input.getName() : null;
		}
	};


	/**
	 * @return the name of this creator
	 */
	@Nonnull
	String getName();

	@Nonnull
	T create(@Nullable String text);


}
