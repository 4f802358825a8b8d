/*
 * Declares write operations on member roles across sets of entities and persons, on top of the
 * cache operations inherited from EntityMemberCacheService.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMemberWriteDataService extends EntityMemberCacheService {

  /**
   * Takes a single role set, unlike mergeMemberRoles, which receives the roles to add and the
   * roles to remove separately.
   */
  void persistMemberRoles(
          Set<EntityId> entityIds,
          Set<PersonId> personIds,
          Set<EntityMemberRole> roles);

  void mergeMemberRoles(
          Set<EntityId> entityIds,
          Set<PersonId> personIds,
          Set<EntityMemberRole> rolesToAdd,
          Set<EntityMemberRole> rolesToRemove);
}
