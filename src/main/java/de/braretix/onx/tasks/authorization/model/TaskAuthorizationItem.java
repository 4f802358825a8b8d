package de.braretix.onx.tasks.authorization.model;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.tasks.shared.model.TaskAuthorizationItemId;

/**
 * Tasks' {@link Item}.
 *
 * @param <I> A {@link TaskAuthorizationItemId}.
 */
public interface TaskAuthorizationItem<I extends TaskAuthorizationItemId> extends Item<I> {

}
