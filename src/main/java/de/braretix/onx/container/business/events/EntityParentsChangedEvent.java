/*
 * Server event stating which entity had its parent relations altered and which of three aspects
 * changed: the parent set, admin inheritance or member inheritance. The flags are independent, so
 * any combination can be built, including all three false. A subclass adds the author and the new
 * parents.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * An {@link ServerEvent event} that gets send if the parents of a {@link EntityBase} changed.
 */
public class EntityParentsChangedEvent implements ServerEvent {
  private final EntityId _entityId;
  private final boolean _adminInheritanceChanged;
  private final boolean _memberInheritanceChanged;
  private final boolean _parentsChanged;

  /**
   * The three booleans arrive as parents, admin inheritance, member inheritance, which differs
   * from the field declaration order. Callers pass them side by side, so their positions must
   * match this signature.
   */
  public EntityParentsChangedEvent(@Nonnull final EntityId entityId, final boolean parentsChanged,
      final boolean adminInheritanceChanged, final boolean memberInheritanceChanged) {
    _entityId = entityId;
    _parentsChanged = parentsChanged;
    _adminInheritanceChanged = adminInheritanceChanged;
    _memberInheritanceChanged = memberInheritanceChanged;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  public boolean isParentsChanged() {
    return _parentsChanged;
  }

  public boolean isAdminInheritanceChanged() {
    return _adminInheritanceChanged;
  }

  public boolean isMemberInheritanceChanged() {
    return _memberInheritanceChanged;
  }
}
