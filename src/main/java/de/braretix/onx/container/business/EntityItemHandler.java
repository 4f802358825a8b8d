/*
 * Specializes ItemHandler for entities, with EntityId keys and EntityItem values.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.EntityItem;

public interface EntityItemHandler extends ItemHandler<EntityId, EntityItem> {
}
