/*
 * Wraps a task business object so that authorization code can treat a task as an item with an id,
 * a parent, an owner and an optional assignee. Every getter reads through to the wrapped object.
 * The two static functions convert between wrapper and business object, so collections of either
 * can be mapped with Guava.
 */
package de.braretix.onx.tasks.authorization.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Authorization model for a task.
 */
@ParametersAreNonnullByDefault
public class TaskItem implements TaskAuthorizationItem<TaskId> {

	public static final Function<TaskBO, TaskItem> FROM_TASKBO = new NullPermeableFunction<TaskBO, TaskItem>() {

		@Override
		protected TaskItem applySafe(TaskBO input) {
			return new TaskItem(input);
		}

	};

	/**
	 * Returns the very object the item wraps, reading the private field directly, which is allowed
	 * within the same class.
	 */
	public static final Function<TaskItem, TaskBO> TO_TASKBO = new NullPermeableFunction<TaskItem, TaskBO>() {

		@Override
		protected TaskBO applySafe(TaskItem input) {
			return input._taskBO;
		}

	};

	private final TaskBO _taskBO;

	public TaskItem(TaskBO taskBO) {
		_taskBO = taskBO;
	}

	@Override
	public TaskId getId() {
		return _taskBO.getId();
	}

	@Override
	public ItemId getParentId() {
		return _taskBO.getParentId();
	}

	@CheckForNull
	public PersonId getAssigneeId() {
		return _taskBO.getAssigneeId();
	}

	@Nonnull
	public PersonId getOwnerId() {
		return _taskBO.getOwnerId();
	}

	@Override
	public ComponentType getModuleType() {
		return null;
	}

	@Override
	public <T> T accept(ItemVisitor<T> v) {
		// Passing this with static type TaskItem selects the most specific visit overload
		// available for tasks at compile time.
		return v.visit(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("taskBo", _taskBO).toString();
	}
}
