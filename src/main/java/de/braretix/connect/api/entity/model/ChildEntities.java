package de.braretix.connect.api.entity.model;

import de.braretix.api.connect.common.model.ListSection;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Models a list of the EntityType's entity teaser.
 *
 */
public class ChildEntities {

  private final String _entityType;
  private final boolean _hasDuration;
  private final ListSection<EntityTeaser> _childEntities;
  private final int _offset;
  private final String _entityTypeIcon;

  /**
   * Initializes the collection of Child entities.
   *
   * @param entityType
   *          target type of subEntities
   * @param childEntities
   *          the child entities
   * @param offset
   *          the current offset
   */
  public ChildEntities(@Nonnull EntityType entityType, @Nonnull ListSection<EntityTeaser> childEntities, int offset,
                       @Nonnull String entityTypeIcon, boolean hasDuration) {
    // Only the enum name is kept, so a null entityType fails here.
    _entityType = entityType.name();
    _childEntities = childEntities;
    // Stored as given; nothing checks that it is non-negative or matches the list section.
    _offset = offset;
    _entityTypeIcon = entityTypeIcon;
    _hasDuration = hasDuration;
  }

  public String getEntityType() {
    return _entityType;
  }

  /**
   * @return child entities list response
   */
  public ListSection<EntityTeaser> getChildEntities() {
    return _childEntities;
  }

  public int getOffset() {
    return _offset;
  }

  public String getEntityTypeIcon() {
    return _entityTypeIcon;
  }

  public boolean isHasDuration() {
    return _hasDuration;
  }
}
