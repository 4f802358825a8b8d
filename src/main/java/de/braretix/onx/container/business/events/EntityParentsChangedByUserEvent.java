/*
 * Specialises the parents-changed event for a change made by a person. The superclass keeps the
 * entity id and the three change flags, and this class adds the author, the entity's database
 * record, the new parent ids and whether notifications should be sent. The superclass id is read
 * from that record at construction, so it matches the record's id at that moment.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new set of parents for given entity to be set by an user.
 */
@ParametersAreNonnullByDefault
public class EntityParentsChangedByUserEvent extends EntityParentsChangedEvent {

  private final PersonId _authorId;
  private final boolean _sendNotifications;
  private final DBEntity _entity;
  private final ImmutableSet<EntityId> _newParents;

  public EntityParentsChangedByUserEvent(final PersonId authorId, final DBEntity entity, final boolean parentsChanged,
      final boolean adminInheritanceChanged, final boolean memberInheritanceChanged,
      final ImmutableSet<EntityId> newParents, final boolean sendNotifications) {
    // Calling entity.getId() here needs a non-null entity, and the id is captured once, before the
    // record itself is stored.
    super(entity.getId(), parentsChanged, adminInheritanceChanged, memberInheritanceChanged);
    _authorId = authorId;
    _entity = entity;
    _newParents = newParents;
    _sendNotifications = sendNotifications;
  }

  @Nonnull
  public DBEntity getEntity() {
    return _entity;
  }

  @Nonnull
  public PersonId getAuthorId() {
    return _authorId;
  }

  public boolean isSendNotifications() {
    return _sendNotifications;
  }

  @Nonnull
  public ImmutableSet<EntityId> getNewParents() {
    return _newParents;
  }
}
