package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Thrown when the admin role of entities has to be passed on but nobody is configured to take it over.
 */
public class AdminRoleForEntitiesException extends ServiceException {

	private static final long serialVersionUID = 1L;

	private ImmutableSet<EntityId> _entityIds;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public AdminRoleForEntitiesException() {
	}

	public AdminRoleForEntitiesException(@Nonnull final ImmutableSet<EntityId> entityIds) {
		super("No person is configured to take over the admin role of the entities " + entityIds);
		_entityIds = entityIds;
	}

	/**
	 * @return the entities whose admin role could not be passed on
	 */
	@Nonnull
	public ImmutableSet<EntityId> getEntityIds() {
		return _entityIds;
	}
}
