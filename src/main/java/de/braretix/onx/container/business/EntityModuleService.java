/*
 * Declares the entry point for entity modules: it reads ModuleData for an entity item and
 * component type, and creates modules for entities grouped by component type. Its signatures
 * mirror EntityModuleHandler, except that create takes a ListMultimap rather than one type and an
 * iterable.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ListMultimap;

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
public interface EntityModuleService {
  /**
   * The result may be null, so callers must check it.
   */
  @CheckForNull
  ModuleData getModule( SearchAuthorizationCheckContext authorizationCheckContext, EntityItem entityItem, ComponentType componentType ) throws InvalidIDException;

  /**
   * Each multimap key is a component type mapped to its list of entities.
   */
  void create( ListMultimap<ComponentType, DBEntity> entities, final ServerEventCollector eventCollector );
}
