package de.braretix.onx.tasks.integration.persistence;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskRight;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.business.model.TaskFilter;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Stores tasks and task lists.
 */
@ParametersAreNonnullByDefault
public interface TaskDAO
{
    @Nonnull
    TaskId createTask(TaskCreateModel task);

    /**
     * One id comes back per created task, collected in a set.
     */
    @Nonnull
    ImmutableSet<TaskId> createTasks(Iterable<TaskCreateModel> tasks);

    /**
     * Applies the one status to every id in the set.
     */
    void setStatus(Set<TaskId> taskId, TaskStatus status);

    void deleteTasksAndSubtasks(Set<TaskId> tasksIds);

    void setName(TaskId taskId, String name);

    void setDescription(TaskId taskId, String description);

    /**
     * Null is accepted for the due date.
     */
    void setDueDate(TaskId taskId, @Nullable DateTime dueDate);

    /**
     * Returns a map of {@link TaskId}s to stored tasks with these IDs.
     *
     * @param taskIds the IDs of the tasks that should be returned
     *
     * @return the stored tasks for the given task IDs
     */
    @Nonnull
    ImmutableMap<TaskId, TaskBO> getTasksByIds(Set<TaskId> taskIds);

    /**
     * Returns a set of {@link TaskId}s to stored tasks matching the given {@link TaskFilter}.
     *
     * @return a set of task IDs matching the task filter
     */
    @Nonnull
    ImmutableSet<TaskId> getTaskIdsByTaskFilter(TaskFilter taskFilter);

    /**
     * Returns a map of {@link TaskId}s to their positions in the given {@link TaskFilter}.
     * <p>
     * The positions can be set via {@link #setTaskFilterOrder(String, ImmutableSet)}.
     *
     * @return a Map of TaskIds and positions in that TaskFilter
     */
    @Nonnull
    ImmutableMap<TaskId, Long> getTaskPositions(String taskFilterId, Set<TaskId> taskIds);

    /**
     * Returns a list of stored tasks matching the given {@link TaskFilter}, respecting the positional order if available
     * for the tasks. The position of a task for a filter can be set via {@link #setTaskFilterOrder(String,
     * ImmutableSet)}.
     *
     * @return a List of task matching the task filter, ordered by filter order
     */
    @Nonnull
    ImmutableList<TaskBO> getTasksByTaskFilter(TaskFilter taskFilter, int offset, int limit);

    /**
     * Null is accepted for the assignee.
     */
    void setAssignee(TaskId taskId, @Nullable PersonId assigneeId);

    /**
     * ImmutableSet iterates in insertion order, so the order in which ids were added to the set
     * carries the intended sequence.
     */
    @VisibleForTesting
    void setTaskFilterOrder(String taskFilterId, ImmutableSet<TaskId> taskIds);

    @Nonnull
    ImmutableSetMultimap<TaskId, PersonId> filterSubtaskAssignees(SetMultimap<TaskId, PersonId> subtaskAssignees);

    @Nonnull
    ImmutableSetMultimap<TaskId, PersonId> filterSubtaskOwners(SetMultimap<TaskId, PersonId> subtaskOwners);

    /**
     * Each status counts its matching tasks; statuses with no match report a count of zero.
     */
    @Nonnull
    ImmutableMultiset<TaskStatus> getTaskCountByStatus(TaskFilter taskFilter);

    /**
     * Maps each profile role to the one right it gets on the new list.
     */
    void insertTaskList(TaskListId taskListId, String name, Map<ProfileRole, TaskRight> rights);

    void deleteTaskLists(Set<TaskListId> taskListIds);

    @Nonnull
    ImmutableList<TaskListBO> getTaskListsWithRoles(Set<ProfileRole> roles);

    @Nonnull
    ImmutableMap<TaskListId, TaskListBO> getTaskListsByIds(Set<TaskListId> taskListIds);

    /**
     * Rows are task lists, columns are roles, and each cell is a right. A role without a right on
     * a list has no cell.
     */
    @Nonnull
    ImmutableTable<TaskListId, ProfileRole, TaskRight> getTaskListPermissions(Set<TaskListId> taskListIds);

    void updateTaskList(TaskListId taskListId, String name, Map<ProfileRole, TaskRight> permissions);

    @Nonnull
    ImmutableTable<TaskListId, ProfileRole, TaskRight> filterTaskListPermissions(SetMultimap<TaskListId, ProfileRole> permissions);

    /**
     * These position primitives are exposed for tests. reorderTasks is the one ordering operation
     * not marked for testing.
     */
    @VisibleForTesting
    void deleteTaskPosition(String taskFilterId, TaskId taskId);

    @VisibleForTesting
    void insertTaskPosition(String taskFilterId, TaskId taskId, long position);

    @VisibleForTesting
    void moveTasks(TaskFilter taskFilter, long fromPosition, long toPosition);

    @VisibleForTesting
    void indexTasks(TaskFilter taskFilter);

    void reorderTasks(TaskFilter taskFilter, TaskId taskId, TaskId targetTaskId);
}
