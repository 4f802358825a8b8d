/*
 * Exposes REST endpoints under the configured API root for creating, listing, reading, updating
 * and deleting shared task lists. Writes go to TaskListService, while reads go through
 * FrontendTaskService, which builds the response models. Update uses both services: it writes
 * first and then reads the list back, so the caller receives the stored state. Every handler
 * passes its TaskAuthorizationContext on to the services, and only delete checks a permission in
 * this class, before removing the list.
 */
package de.braretix.connect.api.tasks.controller;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.tasks.FrontendTaskService;
import de.braretix.connect.api.tasks.model.TaskListApiCreateModel;
import de.braretix.connect.api.tasks.model.TaskListModel;
import de.braretix.connect.api.tasks.model.TaskListTeaserModel;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.business.TaskListService;
import de.braretix.onx.tasks.shared.model.TaskListId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.root}/v1/task_app/lists")
@ParametersAreNonnullByDefault
@Tag(name = "Task lists")
public class TaskListController {

	private final TaskListService _taskListService;

	private final FrontendTaskService _frontendTaskService;

	@Autowired
	public TaskListController(TaskListService taskListService, FrontendTaskService frontendTaskService) {
		_taskListService = taskListService;
		_frontendTaskService = frontendTaskService;
	}

	/**
	 * Returns only the new list's id, with name and permissions taken from the request body; no
	 * check is made here, and authCtx is passed on to createTaskList.
	 */
	@Nonnull
	@RequestMapping(value = "", method = RequestMethod.POST)
	@Operation(description = "Creates a new shared task list.")
	public TaskListId create(@RequestBody(required = true) TaskListApiCreateModel createModel,
			TaskAuthorizationContext authCtx) {
		return _taskListService.createTaskList(createModel.getName(), createModel.getPermissions(), authCtx);
	}


	@Nonnull
	@RequestMapping(value = "", method = RequestMethod.GET)
	@Operation(description = "Returns all lists available for the logged in user")
	public ImmutableList<TaskListTeaserModel> get(TaskAuthorizationContext authCtx) {
		// Returns id-and-name teasers for the lists that TaskListService returns for the caller's
		// person id, as built in FrontendTaskServiceImpl.getTaskLists.
		return _frontendTaskService.getTaskLists(authCtx);
	}


	@Nonnull
	@RequestMapping(value = "/{taskListId}", method = RequestMethod.GET)
	@Operation(description = "Returns the info (name, permissions) about the given shared list.")
	public TaskListModel getTaskList(@PathVariable TaskListId taskListId,
			TaskAuthorizationContext authCtx) {
		// An unknown id raises InvalidIdServiceException, and the TASK_LIST_READ check happens
		// inside FrontendTaskServiceImpl.getTaskList.
		return _frontendTaskService.getTaskList(taskListId, authCtx);
	}


	@Nonnull
	@RequestMapping(value = "/{taskListId}", method = RequestMethod.PUT)
	@Operation(description = "Update the given shared list.")
	public TaskListModel update(@PathVariable TaskListId taskListId,
			@RequestBody(required = true) TaskListApiCreateModel createModel, TaskAuthorizationContext authCtx) {
		// The create model is reused for updates, so the body carries both the name and the
		// permissions, just as on create.
		_taskListService.updateTaskList(taskListId, createModel.getName(), createModel.getPermissions(),
				authCtx);
		// Reading back after the write returns the stored name and permissions along with the
		// involved persons resolved from them. The TASK_LIST_READ check in that read runs only
		// after the update.
		return _frontendTaskService.getTaskList(taskListId, authCtx);
	}


	@RequestMapping(value = "/{taskListId}", method = RequestMethod.DELETE)
	@Operation(description = "Delete the given shared task list.")
	public void deleteTaskList(@PathVariable TaskListId taskListId,
			TaskAuthorizationContext authCtx) {
		// The manage check has to come before the delete, because the service call receives only
		// the person id and not the context.
		authCtx.check(taskListId, TaskAction.TASK_LIST_MANAGE);
		_taskListService.deleteTaskList(taskListId, authCtx.getPersonId());
	}
}
