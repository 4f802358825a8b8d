package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.searchnew.business.EntityChildrenSearchService;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface EntityChildrenService extends EntityChildrenSearchService {

  /**
   * Keys are parent ids. All children are returned regardless of role inheritance.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityId> getAllEntityChildrenByParentIds(@Nonnull ImmutableSet<EntityId> entityIds);

  /**
   * Only children that inherit the admin role, keyed by parent id.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityId> getAdminInheritedEntityChildrenByParentIds(@Nonnull ImmutableSet<EntityId> entityIds);

  /**
   * Only children that inherit the member role, keyed by parent id.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityId> getMemberInheritedEntityChildrenByParentIds(@Nonnull ImmutableSet<EntityId> entityIds);

  /**
   * Returns all child entity ids by parent ids.
   *
   * @param entityIds The parent ids.
   * @param entityTypes A restricted set of entity types. This parameter is optional.
   * @param inheritsRole The role that is inherited.
   * @return A mapping from the parent ids to their inheriting children.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityId> getInheritedEntityChildrenByParentIds(
      @Nonnull ImmutableSet<EntityId> entityIds, @Nullable ImmutableSet<EntityType> entityTypes,
      @Nonnull InheritsRole inheritsRole);

  /**
   * Reverse direction: keys are child ids and values are the parents that pass the given role
   * down.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityId> getBequeathingEntityParentsByChildIds(
      @Nonnull Set<EntityId> subEntityIds, @Nonnull InheritsRole role);

  /**
   * All parents keyed by child id, regardless of role inheritance.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityId> getAllEntityParents(@Nonnull Set<EntityId> subEntityIds);
}
