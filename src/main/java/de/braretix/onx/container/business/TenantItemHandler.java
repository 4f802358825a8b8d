/*
 * Item handler that resolves TenantId keys to TenantItem objects in batches through the inherited
 * getByIds.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TenantItemHandler extends ItemHandler<TenantId, TenantItem> {

}
