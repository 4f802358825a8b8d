/*
 * Supplies module data for the content buttons module. getModuleData builds a
 * ContentButtonsModuleData from one flag that EntityConfigService reports for the entity's type,
 * and create does nothing. Spring creates the handler as a service and passes the config service
 * in through the constructor.
 */
package de.braretix.onx.contentbuttons.business.impl;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.contentbuttons.business.ContentButtonsModuleHandler;
import de.braretix.onx.contentbuttons.shared.model.ContentButtonsModuleData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementierung des {@link ContentButtonsModuleHandler}.
 */
@Service
public class ContentButtonsModuleHandlerImpl implements ContentButtonsModuleHandler {

  private final EntityConfigService _configService;

  @Autowired
  public ContentButtonsModuleHandlerImpl(EntityConfigService configService) {
    _configService = configService;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ModuleData getModuleData(SearchAuthorizationCheckContext authCtx, EntityItem entity, ComponentType componentType) {
    // Only the entity's type feeds the result, since the authorization context and component type
    // are not read, so the flag is looked up by type alone.
    return new ContentButtonsModuleData(_configService.isShowSubpagesInContentButtons(entity.getEntity().getType()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void create(ComponentType componentType, Iterable<DBEntity> entities, ServerEventCollector eventCollector) {
    // nothing to create for this module
  }

}
