/*
 * Builds the frontend models for single tasks, filtered task pages and task lists from the task
 * and task-list services. A read by id fetches the business object through a batch call of one,
 * throws InvalidIdServiceException when it is missing, and checks the read action before mapping.
 * Task mapping uses TaskModelFunction, which is built over the whole batch so that owner and
 * assignee profiles and the allowed create, edit and delete actions are looked up once for all
 * tasks. TaskDetailsModelFunction wraps it to add the description and attachment. List models
 * combine the list's name with its role permissions and the persons those roles belong to.
 */
package de.braretix.connect.api.tasks.impl;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.connect.api.tasks.FrontendTaskPersonService;
import de.braretix.connect.api.tasks.FrontendTaskService;
import de.braretix.connect.api.tasks.model.TaskDetailsModel;
import de.braretix.connect.api.tasks.model.TaskFilterResultModel;
import de.braretix.connect.api.tasks.model.TaskListModel;
import de.braretix.connect.api.tasks.model.TaskListTeaserModel;
import de.braretix.connect.api.tasks.model.TaskModel;
import de.braretix.connect.api.tasks.model.TaskPersonModel;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.authorization.TaskRight;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.authorization.model.TaskListItem;
import de.braretix.onx.tasks.business.TaskListService;
import de.braretix.onx.tasks.business.TaskService;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.shared.model.TaskAuthorizationItemId;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of task frontend service.
 */
@ParametersAreNonnullByDefault
@Service
public class FrontendTaskServiceImpl implements FrontendTaskService {

	private final TaskService _taskService;
	private final TaskListService _taskListService;
	private final FrontendTaskPersonService _frontendTaskPersonService;

	@Autowired
	public FrontendTaskServiceImpl(TaskService taskService, TaskListService taskListService,
			FrontendTaskPersonService frontendTaskPersonService) {
		_taskService = taskService;
		_taskListService = taskListService;
		_frontendTaskPersonService = frontendTaskPersonService;
	}

	/**
	 * The constructor precomputes lookups for one batch, so an instance should only be applied to
	 * tasks from the batch it was built with. A task from outside that batch may get null persons
	 * and an empty action set.
	 */
	@ParametersAreNonnullByDefault
	private final class TaskModelFunction extends NullPermeableFunction<TaskBO, TaskModel> {

		private final ImmutableMap<PersonId, TaskPersonModel> _persons;
		/**
		 * Keys are Optional authorization item ids, so applySafe looks entries up with Optional.of
		 * and the task id.
		 */
		private final ImmutableSetMultimap<Optional<TaskAuthorizationItemId>, TaskAction> _allowedActions;

		public TaskModelFunction(Iterable<TaskBO> tasks, TaskAuthorizationContext authCtx) {
			_persons = _frontendTaskPersonService.getPersonsForTasks(tasks);
			// Asks the context once, for all tasks in the batch, which of the three actions are
			// allowed, instead of making one call per task.
			_allowedActions = authCtx.may(FluentIterable.from(tasks).transform(TaskItem.FROM_TASKBO),
					ImmutableSet.of(TaskAction.TASK_CREATE, TaskAction.TASK_EDIT, TaskAction.TASK_DELETE));
		}

		@Override
		protected TaskModel applySafe(@Nonnull TaskBO task) {
			// An assignee id of null finds no entry in the person map, so an unassigned task gets
			// a null assignee model.
			return new TaskModel(task.getId(), task.getName(), task.getStatus(), _persons.get(task.getOwnerId()),
					_persons.get(task.getAssigneeId()), task.getParentId(), task.getCreateDate(),
					_allowedActions.get(Optional.of(task.getId())), task.getDueDate());
		}
	}

	/**
	 * Delegates the shared fields to a TaskModelFunction built over the same batch, then adds the
	 * description, attachment name and attachment URL.
	 */
	@ParametersAreNonnullByDefault
	private final class TaskDetailsModelFunction extends NullPermeableFunction<TaskBO, TaskDetailsModel> {

		private final TaskModelFunction _modelFunction;

		public TaskDetailsModelFunction(Iterable<TaskBO> tasks, TaskAuthorizationContext authCtx) {
			_modelFunction = new TaskModelFunction(tasks, authCtx);
		}

		@Override
		protected TaskDetailsModel applySafe(@Nonnull TaskBO task) {
			return new TaskDetailsModel(_modelFunction.apply(task), task.getDescription(), task.getAttachmentName(),
					task.getAttachmentUrl());
		}
	}


	@Override
	public TaskDetailsModel getTaskDetails(TaskId taskId, TaskAuthorizationContext authCtx) {
		// A single id goes through the batch getter, and a missing entry in the returned map means
		// the id is unknown.
		TaskBO task = _taskService.getTasks(ImmutableSet.of(taskId)).get(taskId);

		if (task == null) {
			throw new InvalidIdServiceException();
		}

		// Read permission is checked before the model function is built, so the person and action
		// lookups run only for a readable task.
		authCtx.check(new TaskItem(task), TaskAction.TASK_READ);

		return new TaskDetailsModelFunction(ImmutableList.of(task), authCtx).apply(task);
	}


	@Override
	public TaskModel getTask(TaskId id, TaskAuthorizationContext authCtx) {
		TaskBO task = _taskService.getTasks(ImmutableSet.of(id)).get(id);

		if (task == null) {
			throw new InvalidIdServiceException();
		}

		authCtx.check(new TaskItem(task), TaskAction.TASK_READ);

		return new TaskModelFunction(ImmutableList.of(task), authCtx).apply(task);
	}


	@Override
	public TaskFilterResultModel getTaskList(TaskFilterId taskFilterId, TaskStatus taskStatus, int skip, int max,
			TaskAuthorizationContext authCtx) {
		// skip and max page only the task list. The status counts are requested without status,
		// skip or max, so for example 3 open and 12 completed tasks still report 3 and 12 when max
		// is 10.
		ImmutableList<TaskBO> tasks = _taskService.getTasksByFilter(taskFilterId, taskStatus, skip, max, authCtx);
		ImmutableMultiset<TaskStatus> taskCountByStatus = _taskService.getTaskCountByStatus(taskFilterId, authCtx);
		// Allowed actions here apply to the filter and status as a whole, separate from the
		// per-task actions inside each TaskModel.
		ImmutableSet<TaskAction> allowedActions = _taskService.getAllowedActionsForFilter(taskFilterId, taskStatus,
				authCtx);

		// Only the COMPLETED and OPEN counts are reported. Multiset.count yields 0 for a status
		// with no tasks, and any other status is left out of the map.
		return new TaskFilterResultModel(
				FluentIterable.from(tasks).transform(new TaskModelFunction(tasks, authCtx)).toList(), ImmutableMap.of(
						TaskStatus.COMPLETED, taskCountByStatus.count(TaskStatus.COMPLETED), TaskStatus.OPEN,
						taskCountByStatus.count(TaskStatus.OPEN)),
				allowedActions);
	}


	@Override
	public ImmutableList<TaskListTeaserModel> getTaskLists(TaskAuthorizationContext authContext) {
		// No per-list check is made here; the result is exactly the lists that the service returns
		// for the person id, mapped to teasers in the same order.
		return FluentIterable.from(_taskListService.getTaskListsForPerson(authContext.getPersonId()))
				.transform(this::taskListInfoModel).toList();
	}


	@Override
	public TaskListModel getTaskList(TaskListId taskListId, TaskAuthorizationContext authContext) {
		// The batch getter with one id is used, and a missing entry means an unknown list.
		TaskListBO bo = _taskListService.getTaskLists(ImmutableSet.of(taskListId)).get(taskListId);
		if (bo == null) {
			throw new InvalidIdServiceException();
		}

		// The read check runs before the permissions and persons are fetched, so nothing is loaded
		// for an unreadable list.
		authContext.check(new TaskListItem(bo), TaskAction.TASK_LIST_READ);

		// row(taskListId) picks this list's role-to-right map out of the returned table; the map
		// is empty when the list has no permissions.
		ImmutableMap<ProfileRole, TaskRight> permissions = _taskListService
				.getTaskListPermissions(ImmutableSet.of(taskListId)).row(taskListId);
		// Person ids come from the permission roles and are deduplicated by toSet, and the Set
		// overload is reused even though these ids come from list roles rather than tasks. The
		// involved list follows the returned map's value order.
		ImmutableList<TaskPersonModel> involved = ImmutableList.copyOf(_frontendTaskPersonService.getPersonsForTasks(
				FluentIterable.from(permissions.keySet()).transform(ProfileRole::getPersonId).toSet()).values());
		return new TaskListModel(taskListId, bo.getName(), permissions, involved);
	}

	@Nonnull
	private TaskListTeaserModel taskListInfoModel(TaskListBO bo) {
		return new TaskListTeaserModel(bo.getId(), bo.getName());
	}
}
