/*
 * Implements the task service: checks each request against a TaskAuthorizationContext, hands
 * persistence to TaskDAO and, for assignee and status changes, publishes a JSON event to Kafka
 * keyed by the task id. Requests addressed by a TaskFilterId go through TaskFilterId visitors: one
 * turns the filter into a TaskFilter for queries and reordering, one pre-fills a TaskCreateModel
 * for new tasks, and one lists the actions allowed on an open filter. Reordering runs under a lock
 * keyed by the built filter's id, so concurrent reorders of the same filter are serialized.
 */
package de.braretix.onx.tasks.business.impl;

import static de.braretix.onx.container.shared.model.Identifiables.toId;
import static de.braretix.onx.tasks.authorization.TaskAction.TASK_CREATE;
import static de.braretix.onx.tasks.authorization.TaskAction.TASK_CREATE_FOR_OTHERS;
import static de.braretix.onx.tasks.authorization.TaskAction.TASK_DELETE;
import static de.braretix.onx.tasks.authorization.TaskAction.TASK_EDIT;
import static de.braretix.onx.tasks.authorization.TaskAction.TASK_READ;
import static de.braretix.onx.tasks.business.model.TaskFilter.TaskFilterBuilder.forTaskFilterId;

import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.authorization.model.TaskItem;
import de.braretix.onx.tasks.business.TaskFilterLockService;
import de.braretix.onx.tasks.business.TaskService;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.business.model.TaskFilter;
import de.braretix.onx.tasks.business.model.TaskFilter.TaskFilterBuilder;
import de.braretix.onx.tasks.integration.persistence.TaskCreateModel;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;
import de.braretix.onx.tasks.shared.model.SubtasksFilterId;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;
import de.braretix.toolbox.clock.Clock;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
@ParametersAreNonnullByDefault
public class TaskServiceImpl implements TaskService {
	/**
	 * Kafka topics for assignment and status events; the record key is always the task id string,
	 * so all events of one task share a key.
	 */
	private static final String ASSIGNMENTS_TOPIC = "just.tasks.assignments";
	private static final String COMPLETIONS_TOPIC = "just.tasks.completions";

	private static final Logger LOGGER = LoggerFactory.getLogger(TaskServiceImpl.class);

	/**
	 * Failures are only logged; a failed send never reaches the caller, whose DAO change has
	 * already been made. The same callback is also used for status events.
	 */
	private static final Callback LOG_ERROR_CALLBACK = new Callback() {
				@Override
				public void onCompletion(RecordMetadata metadata, Exception exception) {
					if (exception != null) {
						LOGGER.error("Could not publish task assignment", exception);
					}
				}
			};

	private final TaskDAO _dao;
	private final Producer<String, String> _producer;
	private final Clock _clock;
	private final PersonService _personService;
	private final DeletionService _deletionService;
	private final TaskFilterLockService _taskFilterLockService;

	@Autowired
	public TaskServiceImpl(TaskDAO dao, TaskFilterLockService taskFilterLockService,
		Producer<String, String> producer, Clock clock, PersonService personService,
		DeletionService deletionService) {
		_dao = dao;
		_taskFilterLockService = taskFilterLockService;
		_producer = producer;
		_clock = clock;
		_personService = personService;
		_deletionService = deletionService;
	}

	@Override
	public void setAssignee(TaskId taskId, @Nullable PersonId assignee, TaskAuthorizationContext authCtx) {
		// The logged-in person is read before the edit check and becomes the "assignor" of the
		// published event.
		final PersonId loggedInUser = authCtx.getPersonId();
		authCtx.check(taskId, TASK_EDIT);
		if (assignee != null) {
			// The assignee's profile must be visible to the caller; clearing the assignee (null)
			// skips this check.
			authCtx.checkProfileVisibility(ImmutableSet.of(assignee));
		}

		// The DAO write comes before publishing, so an event is only sent once the assignee has
		// been stored.
		_dao.setAssignee(taskId, assignee);

		publishAssignment(taskId, assignee, loggedInUser);
	}

	/**
	 * Sends {"assignee", "assignor"} as profile-id strings to the assignments topic, timestamped
	 * with the injected clock; does nothing when _producer is null. A JSON failure is logged, not
	 * thrown.
	 */
	private void publishAssignment(TaskId taskId, @Nullable PersonId assignee, PersonId assignor) {
		if (_producer != null) {
			try {
				final JSONObject j = new JSONObject();
				// With org.json, putting a null value removes the key, so an unassignment event
				// carries only "assignor".
				j.put("assignee", assignee != null ? assignee.asProfileId().toString() : null);
				j.put("assignor", assignor.asProfileId().toString());
				_producer.send(new ProducerRecord<>(ASSIGNMENTS_TOPIC, null, _clock.nowMillis(), taskId.asString(),
					j.toString()), LOG_ERROR_CALLBACK);
			} catch (JSONException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void setStatus(TaskId taskId, TaskStatus status, PersonId executor, TaskAuthorizationContext authCtx) {
		// The nullable variant is used so an anonymous context does not throw here: equals(null)
		// is false, which routes it to the stricter TASK_CREATE_FOR_OTHERS check.
		PersonId loggedInUser = authCtx.getNullablePersonId();
		if (executor.equals(loggedInUser)) {
			authCtx.check(taskId, TASK_EDIT);
		} else {
			authCtx.check(taskId, TASK_CREATE_FOR_OTHERS);
		}
		_dao.setStatus(ImmutableSet.of(taskId), status);

		if (_producer != null) {
			try {
				final JSONObject j = new JSONObject();
				j.put("executor", executor.asProfileId().toString());
				// The event only says whether the new status is COMPLETED; any other status is
				// sent as "completed": false.
				j.put("completed", status.equals(TaskStatus.COMPLETED));
				_producer.send(new ProducerRecord<>(COMPLETIONS_TOPIC, null, _clock.nowMillis(), taskId.asString(),
					j.toString()), LOG_ERROR_CALLBACK);
			} catch (JSONException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public ImmutableMap<TaskId, TaskBO> getTasks(Set<TaskId> ids) {
		return _dao.getTasksByIds(ids);
	}

	@Override
	public ImmutableMap<TaskId, TaskBO> getVisibleTasks(Set<TaskId> taskIds, TaskAuthorizationContext authCtx) {
		// Loads without authorization, then drops every task the caller may not read: BOs become
		// TaskItems for filterAllowedItems and are converted back and re-indexed by id.
		final ImmutableMap<TaskId, TaskBO> result = getTasks(taskIds);

		FluentIterable<TaskItem> items = FluentIterable.from(result.values()).transform(TaskItem.FROM_TASKBO);
		final Iterable<TaskItem> filtered = authCtx.filterAllowedItems(items, TASK_READ);
		return FluentIterable.from(filtered).transform(TaskItem.TO_TASKBO).uniqueIndex(toId());
	}

	@Override
	public void reorderTasks(TaskFilterId filterId, TaskId taskId, TaskId targetTaskId, TaskAuthorizationContext authCtx) {
		// Moving a task onto itself would not change the order, so no filter is built and no
		// authorization or lock is attempted.
		if (taskId.equals(targetTaskId)) {
			return; // nothing to do!
		}
		// TASK_REORDER is required for both subtask and task-list filters; the own-list filters
		// (assigned/created by me) run no check here.
		final TaskFilter filter = filterId.accept(
			new FilterBuilderForFilterIdVisitor(authCtx, TaskAction.TASK_REORDER, TaskAction.TASK_REORDER))
			.build();
		// The lock key is the filter id string built by the visitor, e.g. "assignedToMe,42" for
		// person 42.
		_taskFilterLockService.acquireAndExecute(filter.getTaskFilterId(),
			() -> _dao.reorderTasks(filter, taskId, targetTaskId));
	}

	@Override
	public void setName(TaskId taskId, String name, TaskAuthorizationContext authCtx) {
		authCtx.check(taskId, TASK_EDIT);
		_dao.setName(taskId, name);
	}

	/**
	 * Creates a task on behalf of ownerId without an authorization context, validating only that
	 * the name is non-empty and that owner and optional assignee exist.
	 */
	@Override
	public TaskId createRecommendationTask(PersonId ownerId, PersonId assigneeId, String name,
		String description, TaskId parentTaskId, String attachmentName, String attachmentUrl) {
		if (name.isEmpty()) {
			throw new IllegalArgumentException("Name cannot be empty");
		}
		if (_personService.getPersonById(ownerId) == null) {
			throw new IllegalArgumentException("Owner does not exist");
		}
		// The model is stamped with the clock's current time and owned by ownerId.
		final TaskCreateModel createModel = TaskCreateModel.create(ownerId, _clock.now()).setName(name);
		if (assigneeId != null) {
			if (_personService.getPersonById(assigneeId) == null) {
				throw new IllegalArgumentException("Assignee does not exist");
			}
			createModel.setAssignee(assigneeId);
		}
		createModel
			.setDescription(description)
			.setParentTaskId(parentTaskId)
			.setAttachmentName(attachmentName)
			.setAttachmentUrl(attachmentUrl);

		final TaskId taskId = _dao.createTask(createModel);

		// An assignment event is sent only when an assignee was given, naming the owner as
		// assignor.
		if (assigneeId != null) {
			publishAssignment(taskId, assigneeId, ownerId);
		}

		return taskId;
	}

	@Override
	public TaskId createTask(TaskFilterId filterId, String name, TaskAuthorizationContext authCtx) {
		// The filter the user is looking at decides the defaults of the new task (assignee, task
		// list or parent), so the task appears in that filter.
		TaskCreateModel createModel = filterId.accept(new ApplyFilterToCreateModelVisitor(authCtx.getPersonId()));

		final TaskId parentTaskId = createModel.getParentTaskId();
		final TaskListId taskListId = createModel.getTaskListId();

		// Authorization is checked on the most specific container: the parent task, else the task
		// list, else the global TASK_CREATE permission.
		if (parentTaskId != null) {
			final ImmutableMap<TaskId, TaskBO> parents = getTasks(ImmutableSet.of(parentTaskId));
			final TaskBO parent = parents.get(parentTaskId);
			if (parent == null) {
				throw new IllegalArgumentException("Parent Task does not exists!");
			}
			authCtx.check(new TaskItem(parent), TASK_CREATE);
			// A parent that itself has a task parent is already a subtask; nesting is limited to
			// one level.
			if (parent.getParentId() instanceof TaskId) {
				throw new IllegalStateException("Creation of sub-sub-tasks is not allowed");
			}
		} else if (taskListId != null) {
			authCtx.check(taskListId, TASK_CREATE);
		} else {
			authCtx.check(TASK_CREATE);
		}
		// A null name becomes "" and whitespace is trimmed, so "  Buy milk " is stored as "Buy
		// milk".
		createModel.setName(Strings.nullToEmpty(name).trim());
		return _dao.createTask(createModel);
	}

	/**
	 * Non-static so it can read the outer _clock; each instance builds one model owned by the
	 * logged-in person, to be used for a single accept call.
	 */
	@ParametersAreNonnullByDefault
	private final class ApplyFilterToCreateModelVisitor implements TaskFilterId.Visitor<TaskCreateModel> {
		private final TaskCreateModel _createModel;
		private final PersonId _loggedIn;

		public ApplyFilterToCreateModelVisitor(PersonId loggedIn) {
			_createModel = TaskCreateModel.create(loggedIn, _clock.now());
			_loggedIn = loggedIn;
		}

		@Override
		public TaskCreateModel visitAssignedToMe() {
			return _createModel.setAssignee(_loggedIn);
		}

		@Override
		public TaskCreateModel visitCreatedByMe() {
			return _createModel;
		}

		@Override
		public TaskCreateModel visitTaskList(TaskListId taskListId) {
			// Task list and parent task are set mutually exclusively, so createTask sees at most
			// one of them.
			return _createModel.setTaskListId(taskListId).setParentTaskId(null);
		}

		@Override
		public TaskCreateModel visit(SubtasksFilterId subtasksFilterId) {
			return _createModel.setParentTaskId(subtasksFilterId.getParentTaskId()).setTaskListId(null);
		}
	}

	@Override
	public void deleteTaskAndSubtasks(final TaskId taskId, TaskAuthorizationContext authCtx) {
		authCtx.check(taskId, TASK_DELETE);
		// The DAO delete runs inside the deletion service's transaction, which is given the task
		// id and the deleting person.
		_deletionService.deleteInTransactionWithDeleteAction(taskId, authCtx.getPersonId(),
			new TransactionCallbackWithDeleteAction<Object>() {
				@Override
				public Object doInTransactionWithDeleteAction(TransactionStatus status, DeleteAction deleteAction) {
					_dao.deleteTasksAndSubtasks(ImmutableSet.of(taskId));
					return this;
				}
			});
	}

	@Override
	public void setDescription(TaskId taskId, String description, TaskAuthorizationContext authCtx) {
		authCtx.check(taskId, TASK_EDIT);
		_dao.setDescription(taskId, description);
	}

	@Override
	public void setDueDate(TaskId taskId, DateTime dueDate, TaskAuthorizationContext authCtx) {
		authCtx.check(taskId, TASK_EDIT);
		_dao.setDueDate(taskId, dueDate);
	}

	@Override
	public ImmutableList<TaskBO> getTasksByFilter(TaskFilterId filterId, TaskStatus status, int skip, int max,
		TaskAuthorizationContext authCtx) {
		// Reading a subtask filter needs TASK_READ on the parent; reading a task-list filter needs
		// TASK_LIST_READ on the list.
		TaskFilterBuilder filterBuilder =
			filterId.accept(new FilterBuilderForFilterIdVisitor(authCtx, TaskAction.TASK_READ, TaskAction.TASK_LIST_READ));

		// The status is added to the filter before building; skip and max are passed to the DAO
		// unchanged.
		return _dao.getTasksByTaskFilter(filterBuilder.withStatus(status).build(), skip, max);
	}

	@Override
	public ImmutableMultiset<TaskStatus> getTaskCountByStatus(
		TaskFilterId filterId, TaskAuthorizationContext authCtx) {
		TaskFilterBuilder filterBuilder =
			filterId.accept(new FilterBuilderForFilterIdVisitor(authCtx, TaskAction.TASK_READ, TaskAction.TASK_LIST_READ));
		return _dao.getTaskCountByStatus(filterBuilder.build());
	}

	/**
	 * Maps a filter id to a TaskFilterBuilder, checking the configured action on the filter's
	 * container first. The own-list cases need no check because they are restricted to the
	 * logged-in person.
	 */
	@ParametersAreNonnullByDefault
	private static final class FilterBuilderForFilterIdVisitor
		implements TaskFilterId.Visitor<TaskFilterBuilder> {
		private final TaskAuthorizationContext _authCtx;
		private final TaskAction _neededTaskAction;
		private final TaskAction _neededTaskListAction;

		public FilterBuilderForFilterIdVisitor(TaskAuthorizationContext authCtx, TaskAction neededTaskAction,
			TaskAction neededTaskListAction) {
			_authCtx = authCtx;
			_neededTaskAction = neededTaskAction;
			_neededTaskListAction = neededTaskListAction;
		}

		@Override
		public TaskFilterBuilder visitAssignedToMe() {
			final PersonId personId = _authCtx.getPersonId();
			// The filter id embeds the person id, so each user's "assigned to me" view gets its
			// own lock key and identity.
			return forTaskFilterId("assignedToMe," + personId.getId()).withAssignee(personId);
		}

		@Override
		public TaskFilterBuilder visitCreatedByMe() {
			final PersonId personId = _authCtx.getPersonId();
			return forTaskFilterId("createdByMe," + personId.getId()).withOwner(personId);
		}

		@Override
		public TaskFilterBuilder visitTaskList(TaskListId taskListId) {
			// check runs before the builder is created, so an unauthorized caller gets no builder
			// at all.
			_authCtx.check(taskListId, _neededTaskListAction);
			return forTaskFilterId(taskListId.asString()).withTaskListId(taskListId);
		}

		@Override
		public TaskFilterBuilder visit(SubtasksFilterId subtasksFilterId) {
			_authCtx.check(subtasksFilterId.getParentTaskId(), _neededTaskAction);
			return forTaskFilterId(subtasksFilterId.asString()).withParentTask(subtasksFilterId.getParentTaskId());
		}
	}

	/**
	 * Computes which actions the caller may take on an open filter, used by
	 * getAllowedActionsForFilter.
	 */
	@ParametersAreNonnullByDefault
	private static class AuthorizationForFilterIdVisitor implements TaskFilterId.Visitor<ImmutableSet<TaskAction>> {
		private final TaskAuthorizationContext _authCtx;

		public AuthorizationForFilterIdVisitor(TaskAuthorizationContext authCtx) {
			_authCtx = authCtx;
		}

		@Override
		public ImmutableSet<TaskAction> visitAssignedToMe() {
			return visitOwnList();
		}

		@Override
		public ImmutableSet<TaskAction> visitCreatedByMe() {
			return visitOwnList();
		}

		@Nonnull
		private ImmutableSet<TaskAction> visitOwnList() {
			final ImmutableSet.Builder<TaskAction> result = ImmutableSet.builder();
			if (_authCtx.may(TaskAction.TASK_CREATE)) {
				result.add(TaskAction.TASK_CREATE);
			}
			return result.add(TaskAction.TASK_REORDER).build();
		}

		@Override
		public ImmutableSet<TaskAction> visitTaskList(TaskListId taskListId) {
			// Returns the subset of create, manage and reorder that the caller may perform on this
			// task list.
			return _authCtx.may(taskListId,
				ImmutableSet.of(TaskAction.TASK_CREATE, TaskAction.TASK_LIST_MANAGE, TaskAction.TASK_REORDER));
		}

		@Override
		public ImmutableSet<TaskAction> visit(SubtasksFilterId subtasksFilterId) {
			return _authCtx.may(subtasksFilterId.getParentTaskId(),
				ImmutableSet.of(TaskAction.TASK_CREATE, TaskAction.TASK_REORDER));
		}
	}

	@Override
	public ImmutableSet<TaskAction> getAllowedActionsForFilter(TaskFilterId taskFilterId, TaskStatus taskStatus,
		TaskAuthorizationContext authCtx) {
		// Completed filters allow no actions; only OPEN is evaluated, and any other status throws.
		switch (taskStatus) {
		case COMPLETED:
			return ImmutableSet.of();
		case OPEN:
			return taskFilterId.accept(new AuthorizationForFilterIdVisitor(authCtx));
		default:
			throw new UnsupportedOperationException("case for " + taskStatus + " is not implemented");
		}
	}
}
