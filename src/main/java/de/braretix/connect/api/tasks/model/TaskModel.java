/*
 * Summarises one task for display: its id, name, status, owner, optional assignee, parent and due
 * date, and the set of actions allowed on it. The action set is never returned directly; the
 * is-methods answer from it. TASK_EDIT alone decides editing of title, status, assignee,
 * description and due date. TASK_DELETE decides deletion, and TASK_CREATE, combined with the type
 * of the parent, decides whether a subtask may be created.
 */
package de.braretix.connect.api.tasks.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class TaskModel {

    private final TaskId _id;

    private final String _name;

    private final TaskStatus _status;

    private final TaskPersonModel _owner;

    private final TaskPersonModel _assignee;

    /**
     * Typed as ItemId rather than TaskId; isCreateSubtaskAllowed checks at runtime whether the
     * parent is a TaskId.
     */
    private final ItemId _parentId;

    private final DateTime _createDate;

    private final ImmutableSet<TaskAction> _allowedActions;
    private final DateTime _dueDate;

    public TaskModel(TaskId id, String name, TaskStatus status, TaskPersonModel owner,
                     @Nullable TaskPersonModel assignee, @Nullable ItemId parentId,
                     DateTime createDate, ImmutableSet<TaskAction> allowedActions,
                     @Nullable DateTime dueDate) {
        _id = id;
        _name = name;
        _status = status;
        _allowedActions = allowedActions;
        // Owner is the only value checked here: a null owner throws NullPointerException when the
        // object is built. Other nulls pass through, including for fields whose getters are
        // @Nonnull.
        _owner = Preconditions.checkNotNull(owner);
        _assignee = assignee;
        _parentId = parentId;
        _createDate = createDate;
        _dueDate = dueDate;
    }

    @Nonnull
    public TaskId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public TaskStatus getStatus() {
        return _status;
    }

    @Nonnull
    public TaskPersonModel getOwner() {
        return _owner;
    }

    @CheckForNull
    public TaskPersonModel getAssignee() {
        return _assignee;
    }

    @CheckForNull
    public ItemId getParentId() {
        return _parentId;
    }

    @Nonnull
    public DateTime getCreateDate() {
        return _createDate;
    }

    public boolean isTitleEditable() {
        return _allowedActions.contains(TaskAction.TASK_EDIT);
    }

    /**
     * Uses the same TASK_EDIT check as the title, assignee, description and due-date methods, so
     * granting or removing that one action switches all five together.
     */
    public boolean isStatusChangeable() {
        return _allowedActions.contains(TaskAction.TASK_EDIT);
    }

    public boolean isAssignable() {
        return _allowedActions.contains(TaskAction.TASK_EDIT);
    }

    public boolean isDeletable() {
        return _allowedActions.contains(TaskAction.TASK_DELETE);
    }

    public boolean isDescriptionEditable() {
        return _allowedActions.contains(TaskAction.TASK_EDIT);
    }

    public boolean isDueDateEditable() {
        return _allowedActions.contains(TaskAction.TASK_EDIT);
    }

    public boolean isCreateSubtaskAllowed() {
        // subtasks cannot have subtasks of their own
        if (getParentId() instanceof TaskId) {
            return false;
        }

        return _allowedActions.contains(TaskAction.TASK_CREATE);
    }

    @CheckForNull
    public DateTime getDueDate() {
        return _dueDate;
    }
}
