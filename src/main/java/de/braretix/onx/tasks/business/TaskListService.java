package de.braretix.onx.tasks.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.authorization.TaskRight;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.shared.model.TaskListId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service for task lists. Only getTaskListsForPerson filters by visibility, and getTaskLists
 * returns lists regardless of who asks. Each permissions map holds one TaskRight per ProfileRole,
 * and an empty map is allowed on update. createTaskList and updateTaskList take an authorization
 * context, but deleteTaskList takes only the requesting PersonId. In getTaskListPermissions, a row
 * exists only for a list that has entries.
 */
@ParametersAreNonnullByDefault
public interface TaskListService {

	/**
	 * Create a new {@link TaskListBO} with a given name, permissions map from {@link ProfileRole} to {@link TaskRight}
	 * and result {@link TaskListId}.
	 * 
	 * @param name The name of the newly created {@link TaskListDE}
	 * @param permissions A {@link Map} of {@link ProfileRole} to {@link TaskRight} for the new list
	 * @param authCtx The {@link TaskAuthorizationContext} requesting
	 * @return The {@link TaskListId} of the newly created list
	 */
	@Nonnull
	TaskListId createTaskList(String name, Map<ProfileRole, TaskRight> permissions, TaskAuthorizationContext authCtx);

	/**
	 * Update a {@link TaskListDE}'s name and permissions
	 *
	 * @param id id of target task list
	 * @param name name of target task list
	 * @param permissions permissions of target task list, may contain 0 - n entries
	 * @param authCtx The {@link TaskAuthorizationContext} requesting
	 */
	void updateTaskList(TaskListId id, String name, Map<ProfileRole, TaskRight> permissions, TaskAuthorizationContext authCtx);

	/**
	 * Returns a list of all visible TaskLists for a certain person
	 *
	 * @param personId the person for whom the visible task lists are returned
	 * @return all TaskLists visible for the given person
	 */
	@Nonnull
	ImmutableList<TaskListBO> getTaskListsForPerson(PersonId personId);

	/**
	 * Return all given task lists. It is not filtered per visibility; therefore
	 * it should only be called by privileged functionalities like contexts. In all other cases {@link #getTaskListsForPerson(PersonId)}
	 * should be called
	 *
	 * @param taskListIds All task list IDs which should be returned
	 *
	 * @return An immutable {@link Map} with {@link TaskListId}s as a key and {@link TaskListBO}s as a value
	 */
	@Nonnull
	ImmutableMap<TaskListId, TaskListBO> getTaskLists(Set<TaskListId> taskListIds);

	/**
	 * Return all permissions of the task lists which are related to the given TaskList IDs. The elements of the given
	 * IDs should be unique
	 *
	 * @param taskListIds The set of task list IDs
	 *
	 * @return An immutable table where the rows are the {@link TaskListId}s, the columns are the {@link ProfileRole}
	 * and the entries are the shared {@link TaskRight}s
	 */
	@Nonnull
	ImmutableTable<TaskListId, ProfileRole, TaskRight> getTaskListPermissions(Set<TaskListId> taskListIds);

	/**
	 * Delete TaskList and all {@link TaskDE}s in it
	 *
	 * @param taskListId The taskListId to be deleted.
	 * @param personId The person requesting the deletion
	 */
	void deleteTaskList(TaskListId taskListId, PersonId personId);
}
