/*
 * Cascade-delete hook for entities. From the deleted parent ids it picks the entity ids and
 * collects those entities' versions that this deletion context has not yet deleted. It then
 * cascades the deletion to those versions and afterwards has the version service delete their
 * dependent versions. Parent ids of other types are ignored.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityVersionDeletionHandler;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.integration.persistence.EntityVersionDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityVersionDeletionHandlerImpl implements EntityVersionDeletionHandler {

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private EntityVersionDAO _entityVersionDAO;

  @Autowired
  private CascadeDeleteService _cascadeDeleteService;

  @Override
  public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {

    // A lazy view that keeps only the ids that are EntityId instances.
    final Iterable<EntityId> entityIds = Iterables.filter(parentIds, EntityId.class);
    if (!CollectionUtil.isEmpty(entityIds)) {

      final ImmutableSet.Builder<EntityVersionId> versionBuilder = ImmutableSet.builder();

      for (final EntityId entityId : entityIds) {

        // Skips versions this deletion context already handled, and the set builder drops
        // duplicates.
        versionBuilder.addAll(deletionContext.filterItemsNotYetDeleted(_entityVersionDAO.getAllVersionsForEntity(entityId)));
      }

      final ImmutableSet<EntityVersionId> versionsToDelete = versionBuilder.build();
      // When nothing is left to delete, neither downstream call is made.
      if (!versionsToDelete.isEmpty()) {
        // Cascades to the versions first, then removes their dependent versions.
        _cascadeDeleteService.cascadeDelete(versionsToDelete, deletionContext);
        _entityVersionService.deleteDependentVersions(versionsToDelete);
      }
    }
  }

}
