/*
 * REST endpoints for reading, creating, updating, deleting and reordering tasks, plus a small
 * client configuration call. Each handler receives a TaskAuthorizationContext for the caller,
 * which is hidden from the Swagger docs. It first runs checkIfTaskEnabled, then delegates changes
 * to TaskService and builds the returned models with FrontendTaskService. Most update handlers
 * return the task reloaded after the change. setAssignee re-resolves the context first, because
 * the new assignee can change whether the caller may still read the task.
 */
package de.braretix.connect.api.tasks.controller;

import com.google.common.base.Strings;

import de.braretix.api.connect.common.exception.IllegalArgumentApiException;
import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.tasks.FrontendTaskService;
import de.braretix.connect.api.tasks.model.TaskConfig;
import de.braretix.connect.api.tasks.model.TaskDetailsModel;
import de.braretix.connect.api.tasks.model.TaskFilterResultModel;
import de.braretix.connect.api.tasks.model.TaskModel;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.business.TaskService;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.TransactionStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Controller to provide restful calls to the public internal tasks API.
 */
@RestController
@RequestMapping("${api.root}/v1/task_app/tasks")
@ParametersAreNonnullByDefault
@Api(tags = "Tasks")
public class TaskController
{
  private final TaskService _service;
  private final AppConfigService _appConfigService;
  private final FrontendTaskService _frontendTaskService;
  private final UrlService _urlService;
  private final TaskAuthorizationContextProvider _taskAuthorizationContextProvider;
  private final TransactionHelper _transactionHelper;

  @Autowired
  public TaskController(TaskService service,
      AppConfigService appConfigService,
      FrontendTaskService frontendTaskService,
      UrlService urlService,
      TaskAuthorizationContextProvider taskAuthorizationContextProvider,
      TransactionHelper transactionHelper)
  {
    _service = service;
    _appConfigService = appConfigService;
    _frontendTaskService = frontendTaskService;
    _urlService = urlService;
    _taskAuthorizationContextProvider = taskAuthorizationContextProvider;
    _transactionHelper = transactionHelper;
  }

  /**
   * Throws NoSuchElementApiException when the tasks app is not among the app ids available to the
   * person. Every handler calls this before touching the services, so no change is made for such a
   * caller.
   */
  private void checkIfTaskEnabled(PersonId personId)
  {
    if (!_appConfigService.getAvailableAppIds(personId).contains(CoreApp.TASKS.getAppId()))
    {
      throw new NoSuchElementApiException();
    }
  }

  @Nonnull
  @RequestMapping(value = "/{taskId}", method = RequestMethod.GET)
  @ApiOperation(value = "Returns the task for the given id", authorizations = @Authorization("oauth2"))
  public TaskDetailsModel getTaskById(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable("taskId") TaskId taskId)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    return _frontendTaskService.getTaskDetails(taskId, authCtx);
  }

  @RequestMapping(value = "/{taskId}", method = RequestMethod.DELETE)
  @ApiOperation(value = "Deletes the given task", authorizations = @Authorization("oauth2"))
  public void deleteTask(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable("taskId") TaskId taskId)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // Removes the task together with its subtasks through the service, using the caller's context.
    _service.deleteTaskAndSubtasks(taskId, authCtx);
  }


  @Nonnull
  @RequestMapping(value = "/{filterId}", method = RequestMethod.POST)
  @ApiOperation(value = "Creates a new task for the current user with defaults of the given filter.", authorizations = @Authorization("oauth2"))
  public TaskModel create(@PathVariable TaskFilterId filterId,
      @ApiIgnore TaskAuthorizationContext authCtx,
      @RequestBody(required = false) @Nullable String name) throws NoSuchElementException
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // The name is passed on as received, possibly null and untrimmed, unlike setName, which
    // normalizes it. The created task is then loaded again to build the response.
    TaskId id = _service.createTask(filterId, name, authCtx);
    return _frontendTaskService.getTask(id, authCtx);
  }

  @Nonnull
  @RequestMapping(value = "/{taskId}/status/{status}", method = RequestMethod.PUT)
  @ApiOperation(value = "Completes the given task, if the current user is allowed to.", authorizations = @Authorization("oauth2"))

  public TaskModel complete(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable("taskId") TaskId taskId,
      @PathVariable TaskStatus status)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // The caller is passed as the executor. The model is loaded in a separate call after the
    // status change.
    _service.setStatus(taskId, status, authCtx.getPersonId(), authCtx);
    return _frontendTaskService.getTask(taskId, authCtx);
  }

  @Nonnull
  @RequestMapping(value = "/{taskId}/status/{executorId}/{status}", method = RequestMethod.PUT)
  @ApiOperation(value = "Completes the given task as the given executor", authorizations = @Authorization("oauth2"))
  public TaskModel completeAsUser(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable TaskId taskId,
      @PathVariable ProfileId executorId,
      @PathVariable TaskStatus status)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // Unlike complete, the status change and the reload run inside one transaction obtained from
    // the TransactionHelper.
    return _transactionHelper.doInTransaction((TransactionStatus txStatus) ->
    {
      // The executor comes from the path as a profile id and is converted to a person id. The
      // permission check still uses the caller's context.
      _service.setStatus(taskId, status, executorId.asPersonId(), authCtx);
      return _frontendTaskService.getTask(taskId, authCtx);
    });
  }

  @Nonnull
  @RequestMapping(value = "/{taskId}/name", method = RequestMethod.POST)
  @ApiOperation(value = "Sets the name of the task", authorizations = @Authorization("oauth2"))
  public TaskDetailsModel setName(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable("taskId") TaskId taskId,
      @RequestBody(required = false) @Nullable String name)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // A missing body becomes an empty string and surrounding whitespace is removed, so " Buy milk
    // " is stored as "Buy milk".
    _service.setName(taskId, Strings.nullToEmpty(name).trim(), authCtx);
    // Reloads through getTaskById, which repeats the tasks-enabled check before building the
    // details model.
    return getTaskById(authCtx, taskId);
  }

  @Nonnull
  @RequestMapping(value = "/{taskId}/assignee", method = RequestMethod.POST)
  @ApiOperation(value = "Sets the asignee of the task. Returns HttpStatus 205 if the task is not readable anymore after a successfull update.", authorizations = @Authorization("oauth2"))
  public ResponseEntity<TaskDetailsModel> setAssignee(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable("taskId") TaskId taskId,
      @RequestBody(required = false) @Nullable String assigneeId)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // A null result means the body could not be read as a PersonId, as the check below treats it.
    PersonId assigneePersonId = PersonId.parse(assigneeId);

    // A blank body or the literal text "null" clears the assignee by passing null on. Any other
    // text that does not parse is rejected: "abc" throws, while "" or "null" unassign the task.
    if (assigneePersonId == null && !StringUtils.isBlank(assigneeId) && !"null".equals(assigneeId))
    {
      throw new IllegalArgumentApiException("assigneeId '" + assigneeId + "' does not seem to be a PersonId");
    }

    _service.setAssignee(taskId, assigneePersonId, authCtx);

    // The original authCtx may be stale after the assignment changed, so a fresh context for the
    // current user decides readability.
    TaskAuthorizationContext newAuthContext = _taskAuthorizationContextProvider.getContextForCurrentUser();
    if (!newAuthContext.may(taskId, TaskAction.TASK_READ))
    {
      // The update has already been applied. A 205 status with an empty body tells the client the
      // task is no longer visible to it.
      return ResponseEntity.status(HttpStatus.RESET_CONTENT)
          .body(null);
    }
    return ResponseEntity.ok(getTaskById(newAuthContext, taskId));
  }

  @Nonnull
  @RequestMapping(value = "/{taskId}/description", method = RequestMethod.POST)
  @ApiOperation(value = "Sets the description of the task", authorizations = @Authorization("oauth2"))
  public TaskDetailsModel setDescription(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable("taskId") TaskId taskId,
      @RequestBody(required = false) @Nullable String description)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // The same normalization as setName applies: null becomes "" and the text is trimmed.
    _service.setDescription(taskId, Strings.nullToEmpty(description).trim(), authCtx);
    return getTaskById(authCtx, taskId);
  }

  @Nonnull
  @RequestMapping(value = "/{taskId}/duedate", method = RequestMethod.POST)
  @ApiOperation(value = "Sets or removes the due date of the task", authorizations = @Authorization("oauth2"))
  public TaskDetailsModel setDueDate(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable("taskId") TaskId taskId,
      @RequestBody(required = false) @Nullable @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) DateTime dueDate)
      throws InterruptedException
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // A missing body arrives as null and is passed to the service as is.
    _service.setDueDate(taskId, dueDate, authCtx);
    return getTaskById(authCtx, taskId);
  }

  @Nonnull
  @RequestMapping(value = "/filter/{filterId}", method = RequestMethod.GET)
  @ApiOperation(value = "Returns the list of tasks for the current user for the given filter.", authorizations = @Authorization("oauth2"))
  public TaskFilterResultModel getTaskList(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable TaskFilterId filterId,
      @RequestParam(value = "statusFilter", required = false, defaultValue = "OPEN") String statusFilter,
      @Nullable @RequestParam(value = "offset", required = false) Integer offset,
      @Nullable @RequestParam(value = "limit", required = false) Integer limit)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // The status text goes through TaskStatus.valueOf, with "OPEN" when the parameter is absent.
    // Numbers.intValue gets 0 and Integer.MAX_VALUE as the defaults for a missing offset and
    // limit. A request without paging parameters therefore asks for offset 0 with limit
    // Integer.MAX_VALUE.
    return _frontendTaskService.getTaskList(filterId,
        TaskStatus.valueOf(statusFilter),
        Numbers.intValue(offset, 0),
        Numbers.intValue(limit, Integer.MAX_VALUE),
        authCtx);
  }

  @RequestMapping(value = "/filter/{filterId}/reorder", method = RequestMethod.PUT)
  @ApiOperation(value = "Reorders the tasks within the given filterId by setting the task identified by taskId to the position of targetTaskId.", authorizations = @Authorization("oauth2"))
  public void reorderTasks(@ApiIgnore TaskAuthorizationContext authCtx,
      @PathVariable TaskFilterId filterId,
      @RequestParam TaskId taskId,
      @RequestParam TaskId targetTaskId)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // Moves the task identified by taskId to the position of targetTaskId within the filter.
    _service.reorderTasks(filterId, taskId, targetTaskId, authCtx);
  }

  @Nonnull
  @RequestMapping(value = "/config", method = RequestMethod.GET)
  @ApiOperation(value = "Returns server configuration", authorizations = @Authorization("oauth2"))
  public TaskConfig config(@ApiIgnore TaskAuthorizationContext authCtx)
  {
    checkIfTaskEnabled(authCtx.getPersonId());
    // Returns the user image URL pattern, requested with a null argument, together with the
    // caller's person id expressed as a profile id.
    return new TaskConfig(_urlService.getUserImageUrlPattern(null), authCtx.getPersonId().asProfileId());
  }
}
