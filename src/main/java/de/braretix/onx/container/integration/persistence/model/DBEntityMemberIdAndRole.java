/*
 * Holds one membership row: which person belongs to which entity and in what role, as a mutable
 * bean filled either through the three-argument constructor or through the no-argument constructor
 * plus setters. The static Guava functions each pull one field out of an instance, so a list of
 * rows can be turned into a list of roles, entity ids or person ids.
 */
package de.braretix.onx.container.integration.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Database Member role object.
 * 
 */

@ParametersAreNonnullByDefault
public class DBEntityMemberIdAndRole {

  /**
   * A null row gives null instead of an exception, so a transformed collection keeps one slot per
   * input; the two functions below handle null the same way.
   */
  public static final Function<DBEntityMemberIdAndRole, EntityMemberRole> GET_ROLE = new Function<DBEntityMemberIdAndRole, EntityMemberRole>() {

    @Override
    public EntityMemberRole apply(final DBEntityMemberIdAndRole input) {
      return (input != null) ? input.getRole() : null;
    }
  };

  public static final Function<DBEntityMemberIdAndRole, EntityId> GET_ENTITY_ID = new Function<DBEntityMemberIdAndRole, EntityId>() {

    @Override
    public EntityId apply(@Nullable final DBEntityMemberIdAndRole input) {
      return (input != null) ? input.getEntityId() : null;
    }
  };

  public static final Function<DBEntityMemberIdAndRole, PersonId> GET_PERSON_ID = new Function<DBEntityMemberIdAndRole, PersonId>() {

    @Override
    public PersonId apply(@Nullable final DBEntityMemberIdAndRole input) {
      return (input != null) ? input.getPersonId() : null;
    }
  };

  private EntityId _entityId;

  private PersonId _personId;

  private EntityMemberRole _role;

  public DBEntityMemberIdAndRole() {
    super();
  }

  /**
   * Arguments come person first, then entity, then role, which is not the order the fields are
   * declared in; swapping the two id arguments fails to compile only because PersonId and EntityId
   * are different types.
   */
  public DBEntityMemberIdAndRole(final PersonId personId, final EntityId entityId, final EntityMemberRole role) {
    super();
    _entityId = entityId;
    _personId = personId;
    _role = role;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  public void setEntityId(final EntityId entityId) {
    _entityId = entityId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  public void setPersonId(final PersonId personId) {
    _personId = personId;
  }

  @Nonnull
  public EntityMemberRole getRole() {
    return _role;
  }

  public void setRole(final EntityMemberRole role) {
    _role = role;
  }

  @Override
  public String toString() {
    // Lists all three fields; the subclasses embed this string under the key super.
    return MoreObjects.toStringHelper(this).add("entityId", _entityId).add("personId", _personId).add("role", _role)
        .toString();
  }
}
