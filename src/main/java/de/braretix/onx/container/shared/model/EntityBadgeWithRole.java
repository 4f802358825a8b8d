package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSortedSet;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * An entity badge together with the roles a person has in the entity.
 */
public class EntityBadgeWithRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private EntityBadge _badge;

	private ImmutableSortedSet<EntityMemberRole> _roles;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public EntityBadgeWithRole() {
	}

	public EntityBadgeWithRole(@Nonnull final EntityBadge badge, @Nonnull final ImmutableSortedSet<EntityMemberRole> roles) {
		_badge = badge;
		_roles = roles;
	}

	@Nonnull
	public EntityBadge getBadge() {
		return _badge;
	}

	@Nonnull
	public ImmutableSortedSet<EntityMemberRole> getRoles() {
		return _roles;
	}
}
