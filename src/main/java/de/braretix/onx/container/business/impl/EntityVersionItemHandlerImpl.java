/*
 * Serves entity versions as EntityVersionItem values by fetching them through the version service
 * and converting each one with EntityVersionItem.FROM_ENTITY_VERSION.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.container.business.EntityVersionItemHandler;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.server.model.EntityVersionItem;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityVersionItemHandlerImpl implements EntityVersionItemHandler {

  private final EntityVersionService _entityVersionService;

  @Autowired
  @ParametersAreNonnullByDefault
  public EntityVersionItemHandlerImpl(final EntityVersionService entityVersionService) {
    _entityVersionService = entityVersionService;
  }

  @Override
  public Map<EntityVersionId, EntityVersionItem> getByIds(final ImmutableSet<EntityVersionId> ids) {
    // Maps.transformValues returns a lazy view. The conversion runs on each value access rather
    // than once, and the view follows the map the service returned.
    return Maps.transformValues(_entityVersionService.getVersionsByIds(ids), EntityVersionItem.FROM_ENTITY_VERSION);
  }

}
