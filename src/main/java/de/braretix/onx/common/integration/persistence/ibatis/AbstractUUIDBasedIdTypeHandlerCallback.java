package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementation for {@link AbstractUUIDBasedId}.
 * 
 * @param <T>
 *            type of the {@link AbstractUUIDBasedId}.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractUUIDBasedIdTypeHandlerCallback<T extends AbstractUUIDBasedId> extends AbstractUUIDTypeHandlerCallback<T> {

	/**
	 *
	 * @param clz
	 *            class of this
	 */
	protected AbstractUUIDBasedIdTypeHandlerCallback(Class<T> clz) {
		super(clz);
	}

	@Override
	protected UUID getUUID(T id) {
		return id.getId();
	}

}
