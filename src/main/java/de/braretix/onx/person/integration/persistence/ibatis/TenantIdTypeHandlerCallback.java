/*
 * Lets iBatis read and write TenantId values through the shared UUID-based type handler base,
 * supplying createId so a UUID becomes a TenantId.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.UUID;

public class TenantIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<TenantId> {

	public TenantIdTypeHandlerCallback() {
		super(TenantId.class);
	}

	@Override
	protected TenantId createId(final UUID uuid) {
		return new TenantId(uuid);
	}
}
