package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

/**
 * Interface for updating privacy settings in OnX package.
 * <p>
 * For debugging purposes only.
 */
public interface EntityPrivacyMigrationService
{
  /**
   * Enable entity privacy settings for tenant readers.
   * <p>
   * For debugging purposes only.
   *
   * @param excluded these entity ids are excluded
   * @param roleName this role needs the permission
   */
  void allowEntityReadForTenantReaders( Set<EntityId> excluded, String roleName);

  /**
   * Update entity privacy settings of linked entities if a member has edit permission.
   * If the link between the linked entity and the source entity is active and has MEMBER or and one of the given
   * roles, the edit flag will be set.
   * <p>
   * For debugging purposes only.
   *
   * @param excluded these entity ids are excluded
   * @param roleName if the source entity has an active link to the linked entity, this role needs the edit permission on the source entity
   */
  void allowEntityEditForRoleIfMemberMayEdit( Set<EntityId> excluded, String roleName );
}
