/*
 * Holds the badge fields added on top of EntityInfoBean as plain mutable fields. They are read
 * through the EntityBadge getters and filled through the EntityBadgeSetters methods, and
 * EntityDetails extends this class.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import javax.annotation.Nonnull;

/**
 * The plain {@link EntityBadge}.
 */
public class EntityBadgeBean extends EntityInfoBean implements EntityBadgeSetters {

	private static final long serialVersionUID = 1L;

	/**
	 * Description, version and last public version stay null until their setters run, which
	 * matches their nullable getters.
	 */
	private String _description;

	/**
	 * Starts as an empty list, so getLinkedEntities meets its non-null contract even when the
	 * parents were never set.
	 */
	private ImmutableList<EntityInfo> _linkedEntities = ImmutableList.of();

	private EntityVersionClientModel _version;

	private EntityVersionClientModel _lastPublicVersion;

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public void setDescription(final String description) {
		_description = description;
	}

	@Override
	@Nonnull
	public ImmutableList<EntityInfo> getLinkedEntities() {
		return _linkedEntities;
	}

	@Override
	public void setLinkedEntities(final ImmutableList<EntityInfo> linkedEntities) {
		_linkedEntities = linkedEntities;
	}

	@Override
	public EntityVersionClientModel getVersion() {
		return _version;
	}

	@Override
	public void setVersion(final EntityVersionClientModel version) {
		_version = version;
	}

	@Override
	public EntityVersionClientModel getLastPublicVersion() {
		return _lastPublicVersion;
	}

	@Override
	public void setLastPublicVersion(final EntityVersionClientModel lastPublicVersion) {
		_lastPublicVersion = lastPublicVersion;
	}
}
