package de.braretix.connect.api.tasks;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.tasks.model.TaskDetailsModel;
import de.braretix.connect.api.tasks.model.TaskFilterResultModel;
import de.braretix.connect.api.tasks.model.TaskListModel;
import de.braretix.connect.api.tasks.model.TaskListTeaserModel;
import de.braretix.connect.api.tasks.model.TaskModel;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads tasks and task lists and turns them into the models the task frontend shows, with the
 * persons involved and the actions the viewer may take.
 */
@ParametersAreNonnullByDefault
public interface FrontendTaskService {

	@Nonnull
	TaskDetailsModel getTaskDetails(TaskId taskId, TaskAuthorizationContext authCtx);

	@Nonnull
	TaskModel getTask(TaskId id, TaskAuthorizationContext authCtx);

	/**
	 * One page of the tasks of a filter in the given status, with the number of open and completed
	 * tasks of the whole filter.
	 */
	@Nonnull
	TaskFilterResultModel getTaskList(TaskFilterId taskFilterId, TaskStatus taskStatus, int skip, int max,
			TaskAuthorizationContext authCtx);

	@Nonnull
	ImmutableList<TaskListTeaserModel> getTaskLists(TaskAuthorizationContext authContext);

	@Nonnull
	TaskListModel getTaskList(TaskListId taskListId, TaskAuthorizationContext authContext);

}
