package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface EntityParentsService {

  /**
   * Interface fields are implicitly public static final. EntityParentsServiceForTest can change
   * the count an implementation uses, and setting it back to this value restores the default.
   */
  int SUGGEST_FACET_COUNT = 100;

  /**
   * Searches for all entities for which all its parent entities are of
   * the given types.
   *
   * @param entityId if {@code null} only entities without parents are given, otherwise only the children of the given entity ID are given
   * @param excludedEntityIds Excluded entities both as parents and children
   */
  @Nonnull
  ListAndCount<EntityId> suggestEntityParents(@Nullable final EntityId entityId, @Nonnull final Set<EntityType> entityTypes, @Nonnull final Set<EntityId> excludedEntityIds, final int offset, final int limit, @Nonnull final SearchAuthorizationCheckContext authorizationCheckContext);

}
