/*
 * Immutable holder of an entity's type and name, with the set of parents it has after a parent
 * change.
 */
package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableSet;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The entity and the parents it now has.
 */
@ParametersAreNonnullByDefault
public class EntityParentsChangedData {

	private final String _entityType;
	private final String _entityName;
	/**
	 * Only the new parents are held; the former ones are not part of this data.
	 */
	private final ImmutableSet<EntityId> _newParents;

	/**
	 * Package-private; the set is stored as given, and because it is an ImmutableSet it cannot
	 * change afterwards.
	 */
	EntityParentsChangedData(final String entityType, final String entityName, final ImmutableSet<EntityId> newParents) {
		_entityType = entityType;
		_entityName = entityName;
		_newParents = newParents;
	}

	@Nonnull
	public String getEntityType() {
		return _entityType;
	}

	@Nonnull
	public String getEntityName() {
		return _entityName;
	}

	@Nonnull
	public ImmutableSet<EntityId> getNewParents() {
		return _newParents;
	}

}
