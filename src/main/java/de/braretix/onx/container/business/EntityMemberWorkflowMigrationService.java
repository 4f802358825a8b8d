package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The role argument selects which membership role is migrated for the given types. All parameters
 * are non-null.
 */
@ParametersAreNonnullByDefault
public interface EntityMemberWorkflowMigrationService {

  /**
   * Add existing entities to the workstream which are related to the given entity types
   * by role membership.
   *
   * @param entityTypes entity types of the entities which memberships have to be written to workstream
   */
  void migrateEntityTypes( Set<EntityType> entityTypes, EntityMemberRole role );
}
