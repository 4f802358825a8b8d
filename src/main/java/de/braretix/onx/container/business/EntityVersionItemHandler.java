package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.server.model.EntityVersionItem;

/**
 * Interface for handling {@link EntityVersionItem}s.
 */
public interface EntityVersionItemHandler extends ItemHandler<EntityVersionId, EntityVersionItem> {
}
