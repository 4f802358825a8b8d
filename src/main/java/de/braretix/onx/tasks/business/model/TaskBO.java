/*
 * Holds one task as read back from storage and exposes it through the TaskGetters and
 * Identifiable<TaskId> views; TaskDAO returns it from its lookups by ID and by filter. Every field
 * is final and set only in the constructor, so an instance is a fixed snapshot that must be loaded
 * again to see later changes made through the DAO setters. No equals or hashCode is declared, so
 * two instances compare by identity even when all their fields match.
 */
package de.braretix.onx.tasks.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.tasks.shared.model.TaskGetters;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class TaskBO implements TaskGetters, Identifiable<TaskId>
{
    private final TaskId _id;

    private final String _name;

    private final String _description;

    private final PersonId _ownerId;

    private final PersonId _assigneeId;

    private final TaskStatus _status;

    private final ItemId _parentId;

    private final DateTime _createDate;

    private final String _attachmentName;

    private final String _attachmentUrl;

    private final DateTime _dueDate;

    /**
     * Copies each argument by reference without checks; only assigneeId, parentId and dueDate are
     * declared nullable, and the other references fall under the class's non-null default.
     */
    public TaskBO(final TaskId id,
                  final String name,
                  final String description,
                  final PersonId ownerId,
                  @Nullable final PersonId assigneeId,
                  final TaskStatus status,
                  @Nullable final ItemId parentId,
                  final DateTime createDate,
                  final String attachmentName,
                  final String attachmentUrl,
                  @Nullable final DateTime dueDate)
    {
        this._id = id;
        this._name = name;
        this._description = description;
        this._ownerId = ownerId;
        this._assigneeId = assigneeId;
        this._status = status;
        this._parentId = parentId;
        this._createDate = createDate;
        this._attachmentName = attachmentName;
        this._attachmentUrl = attachmentUrl;
        this._dueDate = dueDate;
    }

    @Override
    public TaskId getId()
    {
        return this._id;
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
    public PersonId getOwnerId()
    {
        return this._ownerId;
    }

    /**
     * May return null when the task has no assignee, since the constructor accepts a nullable
     * assigneeId.
     */
    @Override
    public PersonId getAssigneeId()
    {
        return this._assigneeId;
    }

    @Override
    public TaskStatus getStatus()
    {
        return this._status;
    }

    /**
     * Set once at construction and declared non-null, unlike the parent ID and due date.
     */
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

    @Override
    public String getAttachmentUrl()
    {
        return this._attachmentUrl;
    }

    /**
     * Null when the task has no parent item; the type here is ItemId rather than TaskId.
     */
    @CheckForNull
    public ItemId getParentId()
    {
        return this._parentId;
    }

    /**
     * Null when the task was constructed without a due date.
     */
    @CheckForNull
    public DateTime getDueDate()
    {
        return this._dueDate;
    }

    @Override
    public String toString()
    {
        // Passing this makes the helper label the output with the simple class name, followed by
        // all eleven fields.
        return MoreObjects.toStringHelper(this)
                          .add("id", this._id)
                          .add("name", this._name)
                          .add("description", this._description)
                          .add("ownerId", this._ownerId)
                          .add("assigneeId", this._assigneeId)
                          .add("status", this._status)
                          .add("parentId", this._parentId)
                          .add("createDate", this._createDate)
                          .add("attachmentName", this._attachmentName)
                          .add("attachmentUrl", this._attachmentUrl)
                          .add("dueDate", this._dueDate)
                          .toString();
    }
}
