/*
 * Holds the result of filtering tasks: the matching tasks, a count per status, and the set of
 * allowed actions. The action set is not exposed directly; it is reduced to three boolean flags,
 * one each for reordering, creating and managing the list.
 */
package de.braretix.connect.api.tasks.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskFilterResultModel {

    private final ImmutableList<TaskModel> _tasks;
    /**
     * The counts are supplied by the caller and not checked against the task list. A status
     * missing from the map gets null from get(), not zero.
     */
    private final ImmutableMap<TaskStatus, Integer> _countByStatus;
    private final ImmutableSet<TaskAction> _allowedActions;

    public TaskFilterResultModel(ImmutableList<TaskModel> tasks,
                                 ImmutableMap<TaskStatus, Integer> countByStatus,
                                 ImmutableSet<TaskAction> allowedActions) {
        _tasks = tasks;
        _countByStatus = countByStatus;
        _allowedActions = allowedActions;
    }

    @Nonnull
    public ImmutableList<TaskModel> getTasks() {
        return _tasks;
    }

    @Nonnull
    public ImmutableMap<TaskStatus, Integer> getCountByStatus() {
        return _countByStatus;
    }

    /**
     * Dragging is offered only when TASK_REORDER is in the set. For example, an allowed set of
     * just TASK_CREATE gives isDraggable false and isCreateAllowed true.
     */
    public boolean isDraggable() {
        return _allowedActions.contains(TaskAction.TASK_REORDER);
    }

    public boolean isCreateAllowed() {
        return _allowedActions.contains(TaskAction.TASK_CREATE);
    }

    public boolean isManageListAllowed() {
        return _allowedActions.contains(TaskAction.TASK_LIST_MANAGE);
    }

}
