/*
 * Carries the fields of a task-creation request, bound from JSON by the @JsonProperty names on the
 * constructor parameters, with an optional nested attachment of name and URL. The constructor
 * cleans the text once: it trims the name and either trims the description or replaces it with an
 * empty string. The getters then return those cleaned values, while owner, assignee, parent ID and
 * attachment pass through unchanged. All fields are final, so an instance does not change after
 * construction.
 */
package de.braretix.onx.tasks.business.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TaskApiCreateModel
{
    private final long _ownerId;

    private final long _assigneeId;

    private final String _name;

    private final String _description;

    private final String _parentId;

    private final Attachment _attachment;

    /**
     * Owner and assignee are primitive longs, so they can never be null here, while parentId and
     * attachment may be null and are stored as given.
     */
    public TaskApiCreateModel(@JsonProperty(value = "ownerId", required = true) final long ownerId,
                              @JsonProperty(value = "assigneeId", required = true) final long assigneeId,
                              @JsonProperty(
                                value = "name",
                                required = true) final String name,
                              @JsonProperty(
                                value = "description",
                                required = false) final String description,
                              @JsonProperty(value = "parentId", required = false) @Nullable final String parentId,
                              @JsonProperty(value = "attachment", required = false) final Attachment attachment)
    {
        this._ownerId = ownerId;
        this._assigneeId = assigneeId;
        this._attachment = attachment;
        // Trimming dereferences name, so a null name throws NullPointerException; for example "
        // Report " is stored as "Report".
        this._name = name.trim();
        // An absent or null description becomes the empty string, which is why getDescription can
        // promise a non-null value; a description of only spaces also ends up empty after
        // trimming.
        this._description = description != null ? description.trim() : "";
        this._parentId = parentId;
    }

    public long getOwnerId()
    {
        return this._ownerId;
    }

    public long getAssigneeId()
    {
        return this._assigneeId;
    }

    @Nonnull
    public String getName()
    {
        return this._name;
    }

    @Nonnull
    public String getDescription()
    {
        return this._description;
    }

    @CheckForNull
    public String getParentId()
    {
        return this._parentId;
    }

    @CheckForNull
    public Attachment getAttachment()
    {
        return this._attachment;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(getClass())
                          .add("ownerId", this._ownerId)
                          .add("assigneeId", this._assigneeId)
                          .add("name", this._name)
                          .add("description", this._description)
                          .add("parentId", this._parentId)
                          .add("attachment", this._attachment)
                          .toString();
    }

    @ParametersAreNonnullByDefault
    public static class Attachment
    {
        private final String _name;

        private final String _url;

        /**
         * Name and URL are kept exactly as received, with no trimming and no replacement of null.
         */
        public Attachment(@JsonProperty(value = "name", required = false) final String name,
                          @JsonProperty(value = "url", required = false) final String url)
        {
            this._name = name;
            this._url = url;
        }

        @Nonnull
        public String getName()
        {
            return this._name;
        }

        @Nonnull
        public String getUrl()
        {
            return this._url;
        }

        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(getClass())
                              .add("name", this._name)
                              .add("url", this._url)
                              .toString();
        }
    }
}
