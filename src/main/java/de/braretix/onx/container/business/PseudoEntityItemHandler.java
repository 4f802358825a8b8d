/*
 * Item handler that resolves batches of PseudoEntityItemId keys to PseudoEntityItem objects
 * through getByIds.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;

public interface PseudoEntityItemHandler extends ItemHandler<PseudoEntityItemId, PseudoEntityItem> {

}
