/*
 * Declares reading, inserting, updating and deleting of entity statuses grouped by entity type;
 * the type-level annotation makes every parameter non-null by default.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.process.business.model.EntityStatusTemplate;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityStatusReadWriteDataService {
  /**
   * A multimap, so each requested entity type can map to several statuses.
   */
  @Nonnull
  ImmutableMultimap<EntityType, EntityStatus> getStatusForEntityTypes(Set<EntityType> entityTypes);

  @Nonnull
  ImmutableSet<EntityStatus> getStatusForEntityType(EntityType type);

  @Nonnull
  EntityStatusId insertStatus(DBEntityStatus status);

  void deleteStatus(Set<EntityStatusId> statusIds);

  /**
   * Updates an existing status from an EntityStatusTemplate, while insertStatus takes a
   * DBEntityStatus and returns the new id.
   */
  void updateStatus(EntityStatus status, EntityStatusTemplate entityStatusTemplate);


}
