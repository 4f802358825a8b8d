/*
 * Interface for objects exposing an EntityType, with a Guava Function that maps each such object
 * to its type and null to null for collection transforms.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface HasEntityType {

	public static final Function<HasEntityType, EntityType> TO_ENTITY_TYPE = new Function<HasEntityType, EntityType>() {
		@Override
		public EntityType apply(@Nullable final HasEntityType input) {
			return input != null ? input.getEntityType() : null;
		}
	};

	@Nonnull
	EntityType getEntityType();

}
