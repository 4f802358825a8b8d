package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.Creator;

/**
 * Creator for {@link EntityTab}.
 *
 * @param <T>
 *            the type of entity tab this creator creates.
 */
public interface EntityTabCreator<T extends EntityTab> extends Creator<T> {

	// extend only
}
