/*
 * Binds the container ItemHandler to TaskItem values keyed by TaskId, adding no members.
 */
package de.braretix.onx.tasks.authorization;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.shared.model.TaskId;

public interface TaskItemHandler extends ItemHandler<TaskId, TaskItem> {
}
