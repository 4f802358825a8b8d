package de.braretix.onx.tasks.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface TaskService {

	/**
	 * Set the assignee of the given TaskDE to the given person
	 *
	 * @param id
	 *            The task to update
	 * @param assigneeId
	 *            The new assignee of the task, may be <code>null</code>
	 * @param authCtx
	 *            The {@link TaskAuthorizationContext} requesting
	 */
	void setAssignee(TaskId id, @Nullable PersonId assigneeId, TaskAuthorizationContext authCtx);

	/**
	 * Return all given tasks. All IDs which are not inside of the returned map aren't available, since they
	 * are deleted or unknown. It is not filtered per visibility; therefore
	 * it should only be called by privileged functionalities like contexts, since visibility and authorization checks
	 * are not enforced.
	 * </p><p>
	 * <em>Warn:</em> Tasks might return an unspecified order. Make sure, you don't rely on the
	 * order of returned list, if you use this function!
	 * </p>
	 *
	 * @param taskIds The {@link TaskId}s for which we want to fetch the tasks
	 *
	 * @return A {@link Map} with the ({@link TaskId}, {@link TaskBO}) pair.
	 */
	@Nonnull
	ImmutableMap<TaskId, TaskBO> getTasks(Set<TaskId> taskIds);

	/**
	 * Return all given tasks. The returned tasks only respects tasks which are visible for the target user. In contrast
	 * the check does not verify whether a certain action is allowed. If {@link TaskAction#READ} is allowed and the task
	 * is visible, the task is put to the resulting Map. This also respects tasks which are deleted. All IDs which are
	 * not inside the returned map aren't available, since they are deleted or unknown or not visible.
	 *
	 * @param taskIds The {@link TaskId}s for which we want to fetch the tasks
	 * @param authCtx The {@link TaskAuthorizationContext} requesting
	 *
	 * @return A {@link Map} with the ({@link TaskId}, {@link TaskBO}) pair.
	 */
	@Nonnull
	ImmutableMap<TaskId, TaskBO> getVisibleTasks(Set<TaskId> taskIds, TaskAuthorizationContext authCtx);

	/**
	 * Reorder a task and move it before / after another one within a {@link TaskFilterId}. Note that the implementation
	 * is still a best-effort approach. If you use multiple clients moving cards to the same position we might still
	 * run into conflicts. For more information, look at the documentation of the ordering column in
	 * {@link de.braretix.onx.tasks.integration.persistence.impl.TaskTable}.
	 *
	 * @param filterId The filter on which the tasks should be sorted
	 * @param taskId The task which should be moved
	 * @param destinationTaskId The task after / before which the {@paramref taskId} should be moved
	 * @param authCtx The authorization context
	 *
	 */
	void reorderTasks(TaskFilterId filterId, TaskId taskId, TaskId destinationTaskId, TaskAuthorizationContext authCtx);

	/**
	 * Set the status of the given TaskDE to the given status
	 *
	 * @param id
	 *            The task to update
	 * @param status
	 *            State of the new task
	 * @param completer
	 *            The user who completed the task
	 * @param authCtx
	 *            The {@link TaskAuthorizationContext} requesting
	 */
	void setStatus(TaskId id, TaskStatus status, PersonId completer, TaskAuthorizationContext authCtx);

	/**
	 * Set the name of the given TaskDE to the given name
	 *
	 * @param id
	 *            The task to update
	 * @param name
	 *            The new name of the task
	 * @param authCtx
	 *            The {@link TaskAuthorizationContext} requesting
	 */
	void setName(TaskId id, String name, TaskAuthorizationContext authCtx);

	/**
	 * Create a new {@link TaskBO} for a given {@link TaskListDE}. The
	 * {@link TaskBO} will have default values or a title, if given.
	 * The heading/title can be <code>null</code>.
	 *
	 * @param containingTaskListId the task list to which the task should be assigned
	 * @param title The heading/title of the task
	 *
	 * @return The {@link TaskId} of the newly created task
	 */
	@Nonnull
	TaskId createTask(TaskFilterId containingTaskListId, @Nullable String title, TaskAuthorizationContext authCtx);

	/**
	 * Create a new todo as the result of the recommendation context.
	 *
	 * @param requesterId User who created the recommendation todo
	 * @param assigneeId User for whom the recommendation todo should be accomplished
	 * @param title Title of the recommendation todo
	 * @param description Content of the recommendation todo
	 * @param containingTaskId Id of higher-order todo
	 * @param recommendationType Type of the recommendation todo
	 * @param recommendationId Id of the recommendation
	 *
	 * @return The task ID of the new recommendation task
	 */
	@Nonnull
	TaskId createRecommendationTask(PersonId requesterId, @Nullable PersonId assigneeId, String title, String description,
									  @Nullable TaskId containingTaskId, String recommendationType, String recommendationId);

	/**
	 * Delete a {@link TaskId} and all its subtasks
	 *
	 * @param taskId the task to be deleted
	 *
	 */
	void deleteTaskAndSubtasks(TaskId taskId, TaskAuthorizationContext authCtx);

	/**
	 * Set the description of the given TaskDE to the given description
	 *
	 * @param id
	 *            The task to update
	 * @param description
	 *            The new description of the task
	 * @param authCtx
	 *            The {@link TaskAuthorizationContext} requesting
	 */
	void setDescription(TaskId id, String description, TaskAuthorizationContext authCtx);

	/**
	 * Set the due date of the given TaskDE to the given date
	 *
	 * @param id The TaskId of the TaskDE
	 * @param dueDate The new due date
	 * @param authCtx authorization context of the request
	 */
	void setDueDate(TaskId id, @Nullable DateTime dueDate, TaskAuthorizationContext authCtx);

	/**
	 * Returns all tasks of a task list. May return an empty list but not null.
	 *
	 * @param containingTaskListId filter for all TaskDEs which are in the given TaskList.
	 * @param status return only tasks with the given status
	 * @param offset Offset from which the list should be returned
	 * @param count Number of elements that should be returned
	 * @param authCtx The {@link TaskAuthorizationContext} requesting
	 *
	 * @return all tasks of the task list. May return an empty list but not null.
	 */
	@Nonnull
	ImmutableList<TaskBO> getTasksByFilter(TaskFilterId containingTaskListId, TaskStatus status, int offset, int count, TaskAuthorizationContext authCtx);

	/**
	 * Return a histogram of {@link TaskStatus} for a given {@link TaskFilterId}. In other words, return
	 * a multiset with the counts of the different {@link TaskStatus} statuses.
	 *
	 * @param containingTaskListId The {@link TaskFilterId} for which the histogram should be calculated
	 * @param authCtx The {@link TaskAuthorizationContext} requesting
	 *
	 * @return An {@link ImmutableMultiset} with all {@link TaskStatus} known. If one {@link TaskStatus} does not reference a task, the count should be 0 for that status.
	 */
	@Nonnull
	ImmutableMultiset<TaskStatus> getTaskCountByStatus(TaskFilterId containingTaskListId, TaskAuthorizationContext authCtx);

	/**
	 * Filter a {@link TaskStatus} for some filter and return the allowed {@link TaskAction}s on it
	 *
	 * @param containingTaskListId The {@link TaskFilterId} which should be checked
	 * @param status The {@link TaskStatus} from which we want to return the actions allowed
	 * @param authCtx The {@link TaskAuthorizationContext} requesting
	 *
	 * @return An {@link ImmutableSet} of allowed {@link TaskAction}s for the given {@link TaskStatus}
	 */
	@Nonnull
	ImmutableSet<TaskAction> getAllowedActionsForFilter(TaskFilterId containingTaskListId, TaskStatus status, TaskAuthorizationContext authCtx);

}
