/*
 * Read-only source of search configuration, asked per entity type for duration options, which
 * filters to show, whether sorting by expiration date applies, and how entity statuses split by
 * archived flag. Search facets receive it when they decide which filter types they apply to.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchConfigurationProvider {
  
  @Nonnull
  EntityDurationTimeOption getDurationTimeOption(EntityType entityType);
  
  boolean isShowEntityStatusSearchFilter(EntityType entityType);
  
  boolean isShowArchivedSearchFilter(EntityType entityType);
  
  boolean isShowArchivedSearchFilterAnyEntityType();
  
  /**
   * By default gives the same answer as isShowArchivedSearchFilterAnyEntityType; an implementation
   * can override it to decide this for documents separately.
   */
  default boolean useDefaultArchivedFilterForDocuments() {
    return isShowArchivedSearchFilterAnyEntityType();
  }
  
  /**
   * Gibt zurück, ob bei dem übergebenen Entity-Typ nach dem Verfallsdatum sortiert werden kann.
   */
  boolean isSortableByExpirationDate(@Nullable EntityType entityType);
  
  /**
   * The Boolean key groups the entity status ids of the given type under true and under false.
   */
  @Nonnull
  ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchivedFlag(EntityType entityType);
  
  boolean isShowTagSearchFilterAnyFilterType();
  
  boolean isShowTagSearchFilterForEntities(EntityType entityType);
  
  boolean isShowTagSearchFilterForDocuments();
  
  /**
   * Zeigt die Rollen-Filteroption an.
   */
  boolean isShowPersonRoleFilter();
  
  /**
   * Zeigt die Suchkontext-Filteroption an.
   * 
   */
  boolean isShowSearchContextFilter();
}
