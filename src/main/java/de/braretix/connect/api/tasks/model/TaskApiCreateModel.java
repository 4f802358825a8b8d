/*
 * Holds the request body for creating a task, and Jackson builds it through the annotated
 * constructor, which trims the name and description as it reads them. Owner and name are marked
 * required. Assignee, description, parent and attachment are optional, but only a missing
 * description is replaced, by an empty string, so the assignee, parent and attachment getters can
 * return null. The nested Attachment holds a name and URL, both marked required, and is bound the
 * same way. Both classes print every field through Guava's toStringHelper.
 */
package de.braretix.connect.api.tasks.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.shared.model.TaskId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskApiCreateModel {

    private final PersonId _ownerId;

    private final PersonId _assigneeId;

    private final String _name;

    private final String _description;

    private final TaskId _parentId;

    private final Attachment _attachment;

    /**
     * Package-private, so Jackson and classes in this package are the only ones that build request
     * bodies through it.
     */
    TaskApiCreateModel(
            @JsonProperty(value = "ownerId", required = true) PersonId ownerId,
            @JsonProperty(value = "assigneeId", required = false) PersonId assigneeId,
            @JsonProperty(value = "name", required = true) String name,
            @JsonProperty(value = "description", required = false) String description,
            @JsonProperty(value = "parentId", required = false) TaskId parentId,
            @JsonProperty(value = "attachment", required = false) Attachment attachment) {
        _ownerId = ownerId;
        _assigneeId = assigneeId;
        _attachment = attachment;
        // trim() throws NullPointerException if the name is null. A name made only of spaces is
        // not rejected here: it becomes an empty string.
        _name = name.trim();
        // A missing description becomes "" rather than null, which is what keeps getDescription
        // non-null. For example, null gives "" and "  notes " gives "notes".
        _description = description != null ? description.trim() : "";
        _parentId = parentId;
    }

    @Nonnull
    public PersonId getOwnerId() {
        return _ownerId;
    }

    @CheckForNull
    public PersonId getAssigneeId() {
        return _assigneeId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getDescription() {
        return _description;
    }

    @CheckForNull
    public TaskId getParentId() {
        return _parentId;
    }

    @CheckForNull
    public Attachment getAttachment() {
        return _attachment;
    }

    @Override
    public String toString() {
        // omitNullValues is not called, so absent optional fields appear as null in the output.
        return MoreObjects.toStringHelper(getClass())
                .add("ownerId", _ownerId)
                .add("assigneeId", _assigneeId)
                .add("name", _name)
                .add("description", _description)
                .add("parentId", _parentId)
                .add("attachment", _attachment)
                .toString();
    }

    @ParametersAreNonnullByDefault
    public static class Attachment {

        private final String _name;

        private final String _url;

        /**
         * Unlike the outer constructor, this one neither trims nor null-checks, so name and url
         * are stored exactly as received.
         */
        public Attachment(
                @JsonProperty(value = "name", required = true) String name,
                @JsonProperty(value = "url", required = true) String url) {
            _name = name;
            _url = url;
        }

        @Nonnull
        public String getName() {
            return _name;
        }

        @Nonnull
        public String getUrl() {
            return _url;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(getClass())
                    .add("name", _name)
                    .add("url", _url)
                    .toString();
        }
    }
}
