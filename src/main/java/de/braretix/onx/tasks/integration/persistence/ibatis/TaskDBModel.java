/*
 * Holds one task's column values as a mutable bean, with one getter and setter per field, so that
 * the iBATIS DAO can fill it from a row or read it to write one. @ParametersAreNonnullByDefault
 * marks every setter parameter as non-null unless it carries @Nullable, and the getter annotations
 * give the expected nullability per field.
 */
package de.braretix.onx.tasks.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Internal data container for IbatisTaskDAO communication.
 */
@ParametersAreNonnullByDefault
public class TaskDBModel {
    private TaskId _id;
    private String _name;
    private String _description;
    private PersonId _ownerId;
    private PersonId _assigneeId;
    private TaskStatus _status;
    private TaskId _parentTaskId;
    /**
     * Joda-Time values, not java.util.Date.
     */
    private DateTime _createDate;
    private String _attachmentName;
    private String _attachmentUrl;
    private TaskListId _taskListId;
    private DateTime _dueDate;

    @Nonnull
    public TaskId getId() {
        return _id;
    }

    public void setId(final TaskId id) {
        _id = id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    @Nonnull
    public String getDescription() {
        return _description;
    }

    public void setDescription(final String description) {
        _description = description;
    }

    @Nonnull
    public PersonId getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(final PersonId ownerId) {
        _ownerId = ownerId;
    }

    @CheckForNull
    public PersonId getAssigneeId() {
        return _assigneeId;
    }

    public void setAssigneeId(@Nullable final PersonId assigneeId) {
        _assigneeId = assigneeId;
    }

    @Nonnull
    public TaskStatus getStatus() {
        return _status;
    }

    public void setStatus(final TaskStatus status) {
        _status = status;
    }

    @CheckForNull
    public TaskId getParentTaskId() {
        return _parentTaskId;
    }

    public void setParentTaskId(final TaskId parentTaskId) {
        _parentTaskId = parentTaskId;
    }

    @Nonnull
    public DateTime getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(DateTime createDate) {
        this._createDate = createDate;
    }

    @Nonnull
    public String getAttachmentName() {
        return _attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this._attachmentName = attachmentName;
    }

    @Nonnull
    public String getAttachmentUrl() {
        return _attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this._attachmentUrl = attachmentUrl;
    }

    @CheckForNull
    public TaskListId getTaskListId() {
        return _taskListId;
    }

    /**
     * Null is accepted here and is returned as is by getTaskListId.
     */
    public void setTaskListId(@Nullable TaskListId taskListId) {
        _taskListId = taskListId;
    }

    @CheckForNull
    public DateTime getDueDate() {
        return _dueDate;
    }

    public void setDueDate(@Nullable DateTime dueDate) {
        _dueDate = dueDate;
    }
}
