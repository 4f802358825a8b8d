/*
 * Serves entities as EntityItem values by loading them through EntityService.getByIds and
 * converting each DBEntity with EntityItem.FROM_DBENTITY.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.container.business.EntityItemHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.EntityItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityItemHandlerImpl implements EntityItemHandler {
    @Autowired
    private EntityService _entityService;

    @Override
    public Map<EntityId, EntityItem> getByIds(ImmutableSet<EntityId> ids) {
        // Maps.transformValues returns a lazy view, so the conversion runs again on every get or
        // iteration, not once.
        return Maps.transformValues(_entityService.getByIds(ids),
                EntityItem.FROM_DBENTITY);
    }
}
