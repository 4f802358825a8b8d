/*
 * Resolves videolink ids to VideolinkItem models by loading the database records in one batch
 * through VideolinkService and converting each value.
 */
package de.braretix.onx.videolink.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.videolink.business.VideolinkItemHandler;
import de.braretix.onx.videolink.business.VideolinkService;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("videolinkItemHandler")
public class VideolinkItemHandlerImpl
        implements
        VideolinkItemHandler
{
    @Autowired
    private VideolinkService _videolinkService;

    @Override
    public Map<VideolinkId, VideolinkItem> getByIds(final ImmutableSet<VideolinkId> ids)
    {
        // Maps.transformValues returns a lazy view, so FROM_DBLINK runs on every lookup. Ids with
        // no record are absent from the map.
        return Maps.transformValues(_videolinkService.getDBVideolinksByIds(ids), VideolinkItem.FROM_DBLINK);
    }
}
