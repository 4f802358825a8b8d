package de.braretix.onx.videolink.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;

/**
 * Fixes the generic ItemHandler to VideolinkId keys and VideolinkItem values.
 */
public interface VideolinkItemHandler extends ItemHandler<VideolinkId, VideolinkItem> {
    // we have no base implementation here at the moment, but we need a marker interface anyway
}
