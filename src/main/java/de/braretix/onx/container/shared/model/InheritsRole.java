/*
 * Two role inheritance modes, each bound to a set of EntityMemberRole values taken from
 * EntityMemberRoles constants. accept passes the constant to the visitor's visit overload for
 * InheritsRole.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public enum InheritsRole implements RoleOrInheritedRole {

	INHERIT_ADMINS(EntityMemberRoles.ADMIN_OR_COADMIN),

	INHERIT_MEMBERS(EntityMemberRoles.HAS_MEMBER_RIGHTS);

	private final ImmutableSet<EntityMemberRole> _roles;

	InheritsRole(@Nonnull final ImmutableSet<EntityMemberRole> roles) {
		_roles = roles;
	}

	@Nonnull
	public ImmutableSet<EntityMemberRole> getRoles() {
		return _roles;
	}

	@Override
	public <T> T accept(final Visitor<T> visitor) {
		return visitor.visit(this);
	}
}
