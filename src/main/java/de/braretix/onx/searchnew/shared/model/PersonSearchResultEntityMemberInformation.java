/*
 * Serializable record of the entity that a person search result belongs to: the entity's id, its
 * type and the person's member roles there. Values are set once through the three-argument
 * constructor and only read afterwards.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonSearchResultEntityMemberInformation implements Serializable {
  private static final long serialVersionUID = 1L;
  
  private EntityId _entityId;
  private EntityType _entityType;
  private ImmutableSet<EntityMemberRole> _entityMemberRoles;
  
  /**
   * Leaves all three fields null, and nothing in the class can set them later.
   */
  @Deprecated
  public PersonSearchResultEntityMemberInformation() {}
  
  public PersonSearchResultEntityMemberInformation(
      EntityId entityId,
      EntityType entityType,
      ImmutableSet<EntityMemberRole> entityMemberRoles) {
    _entityId = entityId;
    _entityType = entityType;
    // The roles are held as an ImmutableSet, so no caller of getEntityMemberRoles can change them.
    _entityMemberRoles = entityMemberRoles;
  }
  
  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }
  
  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }
  
  @Nonnull
  public ImmutableSet<EntityMemberRole> getEntityMemberRoles() {
    return _entityMemberRoles;
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("entityId", _entityId)
        .add("entityType", _entityType)
        .add("entityMemberRoles", _entityMemberRoles)
        .toString();
  }
}
