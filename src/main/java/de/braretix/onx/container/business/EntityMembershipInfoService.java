/*
 * Declares one lookup that returns an entity's admin memberships grouped by RoleOrInheritedRole,
 * with the authorization context passed in alongside the entity.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMembershipInfoService {

	/**
	 * One RoleOrInheritedRole key can map to several EntityMembership entries, kept in list order.
	 */
	@Nonnull
	ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> getAllEntityAdmins(EntityId entityId, AuthorizationCheckContextWithLocale authorizationCheckContext);
}
