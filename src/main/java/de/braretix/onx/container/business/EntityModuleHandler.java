/*
 * Declares a handler for entity modules of one component type. It reads module data for an entity
 * item and creates modules for a batch of database entities, reporting the resulting events to the
 * given collector.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityModuleHandler {
  /**
   * Callers must handle both a null result and a thrown InvalidIDException.
   */
  @CheckForNull
  ModuleData getModuleData( SearchAuthorizationCheckContext authorizationCheckContext, EntityItem entityItem, ComponentType componentType ) throws InvalidIDException;

  /**
   * Receives all the entities for one component type in a single call.
   */
  void create( ComponentType componentType, Iterable<DBEntity> entity, final ServerEventCollector eventCollector );
}
