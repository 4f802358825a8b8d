/*
 * Pairs a parent entity type with a child entity type in an immutable object whose fields are set
 * once by the constructor. It declares no equals or hashCode, so two pairs holding the same types
 * are still distinct objects when compared or used as map keys.
 */
package de.braretix.onx.container.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public class ParentChildEntityType {

  private final EntityType _parentType;

  private final EntityType _childType;

  public ParentChildEntityType(@Nonnull final EntityType parentType, @Nonnull final EntityType childType) {
    super();
    _parentType = parentType;
    _childType = childType;
  }

  @Nonnull
  public EntityType getParentType() {
    return _parentType;
  }

  @Nonnull
  public EntityType getChildType() {
    return _childType;
  }

  @Override
  public String toString() {
    return MoreObjects
        .toStringHelper(this)
        .add("parentType", _parentType)
        .add("childType", _childType)
        .toString();
  }
}
