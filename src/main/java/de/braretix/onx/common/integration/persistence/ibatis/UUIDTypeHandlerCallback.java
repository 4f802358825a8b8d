/*
 * Maps UUID columns directly to java.util.UUID. The superclass gets UUID.class, and both
 * conversions return their argument unchanged.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UUIDTypeHandlerCallback extends AbstractUUIDTypeHandlerCallback<UUID> {

	public UUIDTypeHandlerCallback() {
		super(UUID.class);
	}

	@Override
	protected UUID createId(final UUID uuid) {
		return uuid;
	}

	@Override
	protected UUID getUUID(final UUID id) {
		return id;
	}
}
