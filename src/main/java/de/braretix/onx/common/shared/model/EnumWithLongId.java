/*
 * Gives an enum a long id and a function that maps a value to that id, returning null for null
 * input.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

public interface EnumWithLongId {
	Function<EnumWithLongId, Long> TO_ID = new Function<EnumWithLongId, Long>() {
		@Override
		public Long apply(EnumWithLongId input) {
			return input != null ? input.getId() : null;
		}
	};

	long getId();
}
