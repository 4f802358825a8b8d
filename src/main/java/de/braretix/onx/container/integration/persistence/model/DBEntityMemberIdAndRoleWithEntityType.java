/*
 * Extends the membership row with the type of the entity. It has only the implicit no-argument
 * constructor, so instances start empty and are filled through the inherited setters and
 * setEntityType.
 */
package de.braretix.onx.container.integration.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Database entity member role object with entity type.
 * 
 */
public class DBEntityMemberIdAndRoleWithEntityType extends DBEntityMemberIdAndRole {
  /**
   * Yields null for a null row, like the base class functions.
   */
  public static final Function<DBEntityMemberIdAndRoleWithEntityType, EntityType> GET_ENTITY_TYPE = new Function<DBEntityMemberIdAndRoleWithEntityType, EntityType>() {

    @Override
    public EntityType apply(final DBEntityMemberIdAndRoleWithEntityType input) {
      return (input != null) ? input.getEntityType() : null;
    }
  };

  private EntityType _entityType;

  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  public void setEntityType(@Nonnull final EntityType entityType) {
    _entityType = entityType;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("super", super.toString()).add("entityType", _entityType).toString();
  }
}
