/*
 * Base for search configuration providers that hold a fixed set of entity types. It turns per-type
 * checks such as isShowArchivedSearchFilter and isShowTagSearchFilterForEntities into answers for
 * the whole set by looping over it and stopping at the first match.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractSearchConfigurationProvider implements SearchConfigurationProvider {

  private final ImmutableSet<EntityType> _entityTypes;

  public AbstractSearchConfigurationProvider(final ImmutableSet<EntityType> entityTypes) {
    // The set is stored as passed. The loops below iterate it directly, so it must not be null,
    // even though toString allows for null.
    _entityTypes = entityTypes;
  }

  @Nonnull
  protected ImmutableSet<EntityType> getEntityTypes() {
    return _entityTypes;
  }

  @Override
  public boolean isShowArchivedSearchFilterAnyEntityType() {
    for (final EntityType entityType : _entityTypes) {
      if (isShowArchivedSearchFilter(entityType)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("entityTypes", _entityTypes == null ? null : _entityTypes.size())
      .toString();
  }

  @Override
  public boolean isSortableByExpirationDate(final EntityType entityType) {
    // True when the statuses mapped to the TRUE archived flag are non-empty, meaning the type has
    // at least one archived status. A null type gives false. The map must hold a TRUE key, or get
    // returns null and isEmpty throws.
    return entityType != null && !getEntityStatusByArchivedFlag(entityType).get(Boolean.TRUE).isEmpty();
  }

  @Override
  public boolean isShowTagSearchFilterAnyFilterType() {
    // The document tag filter is checked first and short-circuits the loop. So with an empty
    // entity type set, the result still depends only on the document check.
    if (isShowTagSearchFilterForDocuments()) {
      return true;
    }
    for (final EntityType entityType : _entityTypes) {
      if (isShowTagSearchFilterForEntities(entityType)) {
        return true;
      }
    }
    return false;
  }
}
