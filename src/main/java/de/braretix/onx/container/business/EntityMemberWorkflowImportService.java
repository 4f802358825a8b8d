package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null unless marked otherwise, so callers must pass real options and collector
 * objects. addMembers and removeMembers take the same target entity and mapped user set, so one
 * mapping can drive both directions of a workflow import.
 */
@ParametersAreNonnullByDefault
public interface EntityMemberWorkflowImportService {

  /**
   * adds the role MEMBER to target users so that the calendar items of event are send to them.
   * All members of the source entity get the role MEMBER in the target.
   * mappedSourceUsers and targetUsers needs not to have the same size. Since new
   * target may be created by workflow import.
   *
   *
   * @param targetEntity entity to add new members to
   * @param mappedTargetUsers target user according to mappedSourceUsers
   */
  void addMembers( EntityId targetEntity, Set<PersonId> mappedTargetUsers,
          MemberChangeOptions options, ServerEventCollector eventCollector );

  /**
   * @param targetEntity entity to delete members from
   * @param mappedTargetUsers target user to delete according to mappedSourceUsers
   */
  void removeMembers( EntityId targetEntity, Set<PersonId> mappedTargetUsers,
          MemberChangeOptions options, ServerEventCollector eventCollector );


  /**
   * Get mapping from entities to persons for the given
   * entity types, entity ids and member roles
   *
   * @param entityTypes entity types to the entity members for
   * @param entityIds entity ids to get the entity members for
   * @param roles member roles
   *
   * @return mapping of the entity members for the given persons and entities with the given roles
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndEntityIdsAndRoles( Set<EntityType> entityTypes, Set<EntityId> entityIds, Set<EntityMemberRole> roles );


}
