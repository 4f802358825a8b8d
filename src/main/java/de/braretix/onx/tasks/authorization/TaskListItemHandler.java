/*
 * Binds the container ItemHandler to TaskListItem values keyed by TaskListId, adding no own
 * members.
 */
package de.braretix.onx.tasks.authorization;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.tasks.authorization.model.TaskListItem;
import de.braretix.onx.tasks.shared.model.TaskListId;

public interface TaskListItemHandler extends ItemHandler<TaskListId, TaskListItem> {
}
