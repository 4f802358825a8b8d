/*
 * Immutable holder that pairs a list section of entity teasers with one boolean flag. The
 * constructor stores both references as given, and the getters return them unchanged with no
 * copying or null checks.
 */
package de.braretix.connect.api.mycontent.model;

import de.braretix.api.connect.common.model.ListSection;
import de.braretix.connect.api.entity.model.EntityTeaser;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MyContentEntities {

  private final ListSection<EntityTeaser> _entities;
  private final boolean _hasDuration;

  public MyContentEntities(ListSection<EntityTeaser> entities, boolean hasDuration) {
    this._entities = entities;
    this._hasDuration = hasDuration;
  }

  @Nonnull
  public ListSection<EntityTeaser> getEntities() {
    return _entities;
  }

  public boolean isHasDuration() {
    return _hasDuration;
  }

}
