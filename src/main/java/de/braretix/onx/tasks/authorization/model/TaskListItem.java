/*
 * Authorization view of a task list that keeps only the list's id, taken at construction. It
 * reports no parent item and no module type.
 */
package de.braretix.onx.tasks.authorization.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.shared.model.TaskListId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskListItem implements TaskAuthorizationItem<TaskListId> {

	private final TaskListId _id;

	public TaskListItem(TaskListBO list) {
		_id = list.getId();
	}

	@Override
	public TaskListId getId() {
		return _id;
	}

	@Override
	public ItemId getParentId() {
		return null;
	}

	@Override
	public ComponentType getModuleType() {
		return null;
	}

	@Override
	public <T> T accept(ItemVisitor<T> v) {
		// Static type TaskListItem selects the most specific visit overload available for it at
		// compile time.
		return v.visit(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", _id).toString();
	}

}
