/*
 * Describes the criteria for selecting tasks: a required filter ID, plus an optional assignee,
 * owner, status, parent task and task list, each left null when not chosen. TaskDAO takes a whole
 * filter for getTaskIdsByTaskFilter, getTasksByTaskFilter and getTaskCountByStatus, while its
 * position methods are keyed on the filter ID string alone. Instances come from TaskFilterBuilder,
 * whose first step returns MinimumTaskFilterBuilder. As a result, build and withStatus can be
 * reached only after owner, parent task, assignee or task list has been chosen.
 */
package de.braretix.onx.tasks.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Determines which tasks are returned by
 * {@link de.braretix.onx.tasks.integration.persistence.TaskDAO#getTasksByTaskFilter(TaskFilter, int, int)}.
 */
@ParametersAreNonnullByDefault
public class TaskFilter extends AbstractImmutableEqualsObject
{
    private final String _taskFilterId;

    private final PersonId _assigneeId;

    private final PersonId _ownerId;

    private final TaskStatus _status;

    private final TaskId _parentTaskId;

    private final TaskListId _taskListId;

    /**
     * All six values go to the superclass constructor in the same order as the fields, and are
     * also kept locally for the getters.
     */
    public TaskFilter(final String taskFilterId,
                      @Nullable final PersonId assigneeId,
                      @Nullable final PersonId ownerId,
                      @Nullable final TaskStatus status,
                      @Nullable final TaskId parentTaskId,
                      @Nullable final TaskListId taskListId)
    {
        super(taskFilterId, assigneeId, ownerId, status, parentTaskId, taskListId);
        this._taskFilterId = taskFilterId;
        this._assigneeId = assigneeId;
        this._ownerId = ownerId;
        this._status = status;
        this._parentTaskId = parentTaskId;
        this._taskListId = taskListId;
    }

    @CheckForNull
    public PersonId getAssigneeId()
    {
        return this._assigneeId;
    }

    @CheckForNull
    public PersonId getOwnerId()
    {
        return this._ownerId;
    }

    @CheckForNull
    public TaskStatus getStatus()
    {
        return this._status;
    }

    @CheckForNull
    public TaskId getParentTaskId()
    {
        return this._parentTaskId;
    }

    @CheckForNull
    public TaskListId getTaskListId()
    {
        return this._taskListId;
    }

    @Nonnull
    public String getTaskFilterId()
    {
        return this._taskFilterId;
    }

    /**
     * Each with... call overwrites one field and returns the same builder, so a repeated call
     * keeps only the last value. The builder stays usable after build, which creates a new filter
     * from the current values on each call.
     */
    @ParametersAreNonnullByDefault
    public static final class TaskFilterBuilder implements MinimumTaskFilterBuilder
    {
        private final String _taskFilterId;

        private PersonId _assigneeId = null;

        private PersonId _ownerId = null;

        private TaskStatus _status = null;

        private TaskId _parentTaskId = null;

        private TaskListId _taskListId = null;

        /**
         * Private, so forTaskFilterId is the only way to create a builder.
         */
        private TaskFilterBuilder(final String taskFilterId)
        {
            this._taskFilterId = taskFilterId;
        }

        /**
         * Returns the narrower interface type, so a chain such as
         * forTaskFilterId(id).withOwner(p).withStatus(OPEN).build() compiles, but
         * forTaskFilterId(id).build() does not, because MinimumTaskFilterBuilder declares no
         * build.
         */
        @Nonnull
        public static MinimumTaskFilterBuilder forTaskFilterId(final String taskFilterId)
        {
            return new TaskFilterBuilder(taskFilterId);
        }

        @Override
        public TaskFilterBuilder withOwner(final PersonId ownerId)
        {
            this._ownerId = ownerId;
            return this;
        }

        /**
         * Not part of MinimumTaskFilterBuilder, so a status can only be added after another
         * criterion.
         */
        @Nonnull
        public TaskFilterBuilder withStatus(final TaskStatus status)
        {
            this._status = status;
            return this;
        }

        @Override
        public TaskFilterBuilder withAssignee(final PersonId assignee)
        {
            this._assigneeId = assignee;
            return this;
        }

        @Override
        public TaskFilterBuilder withParentTask(final TaskId parentTaskId)
        {
            this._parentTaskId = parentTaskId;
            return this;
        }

        @Override
        public TaskFilterBuilder withTaskListId(final TaskListId taskListId)
        {
            this._taskListId = taskListId;
            return this;
        }

        /**
         * Any criterion never set stays null; if only withOwner(p) was called, the filter has
         * owner p and a null assignee, status, parent task and task list.
         */
        @Nonnull
        public TaskFilter build()
        {
            return new TaskFilter(this._taskFilterId,
                                  this._assigneeId,
                                  this._ownerId,
                                  this._status,
                                  this._parentTaskId,
                                  this._taskListId);
        }
    }

    /**
     * Declares the four setters allowed as a first step, each returning the full
     * TaskFilterBuilder.
     */
    @ParametersAreNonnullByDefault
    public interface MinimumTaskFilterBuilder
    {
        @Nonnull
        TaskFilterBuilder withOwner(PersonId ownerId);

        @Nonnull
        TaskFilterBuilder withParentTask(TaskId parentTaskId);

        @Nonnull
        TaskFilterBuilder withAssignee(PersonId assignee);

        @Nonnull
        TaskFilterBuilder withTaskListId(TaskListId taskListId);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("taskFilterId", this._taskFilterId)
                          .add("assigneeId", this._assigneeId)
                          .add("ownerId", this._ownerId)
                          .add("parentTaskId", this._parentTaskId)
                          .add("status", this._status)
                          .toString();
    }
}
