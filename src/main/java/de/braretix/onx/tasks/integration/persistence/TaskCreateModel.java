/*
 * Collects the data for a new task before TaskDAO.createTask or createTasks stores it, and exposes
 * that data through TaskGetters. The factory methods fix the ID, owner and creation date. The
 * other fields start at defaults (empty name, description and attachment strings, status OPEN, and
 * no assignee, parent or task list) and are changed through chaining setters that return this. The
 * fields are package-private, so classes in the persistence package can read them directly without
 * the getters.
 */
package de.braretix.onx.tasks.integration.persistence;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskGetters;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public final class TaskCreateModel implements TaskGetters
{
    final TaskId _id;

    final PersonId _ownerId;

    PersonId _assigneeId;

    String _name = "";

    String _description = "";

    TaskStatus _status = TaskStatus.OPEN;

    TaskId _parentTaskId;

    DateTime _createDate;

    String _attachmentName = "";

    String _attachmentUrl = "";

    TaskListId _taskListId;

    /**
     * Private; create and the two createForTests overloads are the only entry points.
     */
    private TaskCreateModel(final TaskId id, final PersonId ownerId, final DateTime createDate)
    {
        this._id = id;
        this._ownerId = ownerId;
        this._createDate = createDate;
    }

    /**
     * Lets tests choose the task ID instead of the random one that create assigns.
     */
    @Nonnull
    @VisibleForTesting
    public static TaskCreateModel createForTests(final TaskId id, final PersonId ownerId, final DateTime createDate)
    {
        return new TaskCreateModel(id, ownerId, createDate);
    }

    @Nonnull
    public static TaskCreateModel create(final PersonId ownerId, final DateTime createDate)
    {
        // The ID comes from TaskId.random(), so it is not derived from the owner or the date.
        return new TaskCreateModel(TaskId.random(), ownerId, createDate);
    }

    @Nonnull
    @VisibleForTesting
    public static TaskCreateModel createForTests(final PersonId ownerId)
    {
        // Uses the current time in the default time zone, via new DateTime().
        return TaskCreateModel.create(ownerId, new DateTime());
    }

    @Override
    public TaskId getId()
    {
        return this._id;
    }

    /**
     * Setters store the value as given, with no trimming or null check, and return this for
     * chaining.
     */
    @Nonnull
    public TaskCreateModel setName(final String name)
    {
        this._name = name;
        return this;
    }

    @Nonnull
    public TaskCreateModel setDescription(final String description)
    {
        this._description = description;
        return this;
    }

    @Nonnull
    public TaskCreateModel setAssignee(@Nullable final PersonId assigneeId)
    {
        this._assigneeId = assigneeId;
        return this;
    }

    @Nonnull
    public TaskCreateModel setStatus(final TaskStatus status)
    {
        this._status = status;
        return this;
    }

    @Nonnull
    public TaskCreateModel setTaskListId(@Nullable final TaskListId taskListId)
    {
        this._taskListId = taskListId;
        return this;
    }

    @Override
    public PersonId getOwnerId()
    {
        return this._ownerId;
    }

    /**
     * Null unless setAssignee was called with a non-null value.
     */
    @Override
    public PersonId getAssigneeId()
    {
        return this._assigneeId;
    }

    @Override
    public String getName()
    {
        return this._name;
    }

    @Override
    public String getDescription()
    {
        return this._description;
    }

    @Override
    public TaskStatus getStatus()
    {
        return this._status;
    }

    /**
     * Null until setParentTaskId is called with a non-null value.
     */
    @CheckForNull
    public TaskId getParentTaskId()
    {
        return this._parentTaskId;
    }

    @Nonnull
    public TaskCreateModel setParentTaskId(@Nullable final TaskId parentTaskId)
    {
        this._parentTaskId = parentTaskId;
        return this;
    }

    @Nonnull
    public DateTime getCreateDate()
    {
        return this._createDate;
    }

    @Override
    public String getAttachmentName()
    {
        return this._attachmentName;
    }

    @Nonnull
    public TaskCreateModel setAttachmentName(final String attachmentName)
    {
        this._attachmentName = attachmentName;
        return this;
    }

    @Override
    public String getAttachmentUrl()
    {
        return this._attachmentUrl;
    }

    @Nonnull
    public TaskCreateModel setAttachmentUrl(final String attachmentUrl)
    {
        this._attachmentUrl = attachmentUrl;
        return this;
    }

    /**
     * Null unless a task list was set through setTaskListId.
     */
    @CheckForNull
    public TaskListId getTaskListId()
    {
        return this._taskListId;
    }
}
