/*
 * Exposes REST endpoints under the configured API root for creating, listing, reading, updating
 * and deleting shared task lists. Writes go to TaskListService. Reads, including the response of
 * an update, come from FrontendTaskService, which returns the frontend models. Create, list, read
 * and update hand the caller's TaskAuthorizationContext straight to a service. Delete checks that
 * context here and passes only the person id on.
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

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("${api.root}/v1/task_app/lists")
@ParametersAreNonnullByDefault
@Api(tags = "Task lists")
public class TaskListController {

	/**
	 * Receives the write operations: create, update and delete.
	 */
	private final TaskListService _taskListService;

	/**
	 * Builds the read models sent back to the client, both for the list of lists and for a single
	 * list.
	 */
	private final FrontendTaskService _frontendTaskService;

	@Autowired
	public TaskListController(
			final TaskListService taskListService,
			final FrontendTaskService frontendTaskService) {
		_taskListService = taskListService;
		_frontendTaskService = frontendTaskService;
	}

	@Nonnull
	@RequestMapping(value = "/", method = RequestMethod.POST)
	@ApiOperation(value = "Creates a new shared task list.", authorizations = @Authorization("oauth2"))
	public TaskListId create(
			@RequestBody(required = true) final TaskListApiCreateModel createModel,
			@ApiIgnore final TaskAuthorizationContext authCtx) {
		// The name and permissions come straight from the body together with the caller's context,
		// and the TaskListId the service returns becomes the response body.
		return _taskListService.createTaskList(
				createModel.getName(),
				createModel.getPermissions(),
				authCtx);
	}

	@Nonnull
	@RequestMapping(value = "/", method = RequestMethod.GET)
	@ApiOperation(value = "Returns all lists available for the logged in user", authorizations = @Authorization("oauth2"))
	public ImmutableList<TaskListTeaserModel> get(@ApiIgnore final TaskAuthorizationContext authCtx) {
		return _frontendTaskService.getTaskLists(authCtx);
	}

	@Nonnull
	@RequestMapping(value = "/{taskListId}", method = RequestMethod.GET)
	@ApiOperation(value = "Returns the info (name, permissions) about the given shared list.", authorizations = @Authorization("oauth2"))
	public TaskListModel getTaskList(
			@PathVariable final TaskListId taskListId,
			@ApiIgnore final TaskAuthorizationContext authCtx) {
		return _frontendTaskService.getTaskList(taskListId, authCtx);
	}

	@Nonnull
	@RequestMapping(value = "/{taskListId}", method = RequestMethod.PUT)
	@ApiOperation(value = "Update the given shared list.", authorizations = @Authorization("oauth2"))
	public TaskListModel update(
			@PathVariable final TaskListId taskListId,
			@RequestBody(required = true) final TaskListApiCreateModel createModel,
			@ApiIgnore final TaskAuthorizationContext authCtx) {
		// Update first, then read back through the frontend service with the same context, so the
		// response shows the stored state after the change. Swapping the two calls would return
		// the name and permissions from before the update.
		_taskListService.updateTaskList(
				taskListId,
				createModel.getName(),
				createModel.getPermissions(),
				authCtx);
		return _frontendTaskService.getTaskList(taskListId, authCtx);
	}

	@RequestMapping(value = "/{taskListId}", method = RequestMethod.DELETE)
	@ApiOperation(value = "Delete the given shared task list.", authorizations = @Authorization("oauth2"))
	public void deleteTaskList(
			@PathVariable final TaskListId taskListId,
			@ApiIgnore final TaskAuthorizationContext authCtx) {
		// deleteTaskList receives only a person id, not the context, so the TASK_LIST_MANAGE check
		// has to run here, and it must come before the delete call.
		authCtx.check(taskListId, TaskAction.TASK_LIST_MANAGE);
		_taskListService.deleteTaskList(taskListId, authCtx.getPersonId());
	}

}
