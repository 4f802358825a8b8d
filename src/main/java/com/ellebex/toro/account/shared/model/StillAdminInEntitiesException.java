/*
 * Signals that a person is still admin in some entities and carries those entities so callers can
 * list them.
 */
package com.ellebex.toro.account.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.container.shared.model.EntityInfo;

import java.util.Collection;
import java.util.Collections;

public class StillAdminInEntitiesException extends ServiceException {

  private static final long serialVersionUID = -2750501254627562675L;

  private Collection<EntityInfo> _entities;

  /**
   * Uses an empty list, so getEntities never returns null after this constructor.
   */
  public StillAdminInEntitiesException() {
    _entities = Collections.emptyList();
  }

  public StillAdminInEntitiesException(final Collection<EntityInfo> entities) {
    super("You are still admin in some entities:");
    _entities = entities;
  }

  public Collection<EntityInfo> getEntities() {
    return _entities;
  }
}
