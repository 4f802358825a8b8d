/*
 * Item wrapper for a TenantId that dispatches to the TenantItem overload of ItemVisitor.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.container.shared.server.model.AbstractItem;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TenantItem extends AbstractItem<TenantId> {

	public TenantItem(final TenantId id) {
		// Passes null for the two other AbstractItem constructor arguments, so only the id is set.
		super(null, id, null);
	}

	@Override
	public <T> T accept(@Nonnull final ItemVisitor<T> v) {
		return v.visit(this);
	}

}
