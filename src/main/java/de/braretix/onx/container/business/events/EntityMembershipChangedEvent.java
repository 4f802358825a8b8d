/*
 * Server event describing membership changes across a whole entity in one go: two multimaps from
 * person id to roles, one after and one before the change, plus a bulk flag. A person with no
 * roles has no key in an ImmutableSetMultimap. Comparing keys between the two maps therefore shows
 * who gained or lost membership, and comparing each key's value set shows whose roles changed.
 * Like the single-person roles event, it passes its values to AbstractImmutableEqualsObject.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;

/**
 * Event indicating that the membership and/or the admin status of an entity changed.
 */
public class EntityMembershipChangedEvent extends AbstractImmutableEqualsObject implements ServerEvent {

  private final EntityId _entityId;
  /**
   * A person appears once for each role they hold. Calling get for a person absent from the map
   * yields an empty set, not null.
   */
  private final ImmutableSetMultimap<PersonId, EntityMemberRole> _newRoles;
  private final ImmutableSetMultimap<PersonId, EntityMemberRole> _oldRoles;
  private final boolean _bulk;


  public EntityMembershipChangedEvent(@Nonnull final EntityId entityId,
                                      @Nonnull final ImmutableSetMultimap<PersonId, EntityMemberRole> newRoles,
                                      @Nonnull final ImmutableSetMultimap<PersonId, EntityMemberRole> oldRoles,
                                      final boolean bulk) {
    // The superclass receives the values in constructor order: entity, new roles, old roles, bulk.
    super(entityId, newRoles, oldRoles, bulk);
    _entityId = entityId;
    _newRoles = newRoles;
    _oldRoles = oldRoles;
    _bulk = bulk;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  public boolean isBulk() {
    return _bulk;
  }

  @Nonnull
  public ImmutableSetMultimap<PersonId, EntityMemberRole> getNewRoles() {
    return _newRoles;
  }

  @Nonnull
  public ImmutableSetMultimap<PersonId, EntityMemberRole> getOldRoles() {
    return _oldRoles;
  }

  @Override
  public String toString() {
    // Prints new roles before old roles, the reverse of the single-person roles event's toString.
    return MoreObjects.toStringHelper(this)
        .add("entityId", _entityId)
        .add("newRoles", _newRoles)
        .add("oldRoles", _oldRoles)
        .add("bulk", _bulk)
        .toString();
  }
}
