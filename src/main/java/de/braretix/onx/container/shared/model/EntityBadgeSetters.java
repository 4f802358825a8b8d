/*
 * Lets code that builds a badge fill it field by field; since it extends EntityBadge, an
 * implementation is also readable through the same reference.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The setters an {@link EntityBadge} is filled with.
 */
@ParametersAreNonnullByDefault
public interface EntityBadgeSetters extends EntityBadge, EntityInfoSetters {

	void setDescription(@Nullable String description);

	/**
	 * The class-level default makes this parameter non-null, unlike the other three setters.
	 */
	void setLinkedEntities(ImmutableList<EntityInfo> linkedEntities);

	void setVersion(@Nullable EntityVersionClientModel version);

	void setLastPublicVersion(@Nullable EntityVersionClientModel lastPublicVersion);
}
