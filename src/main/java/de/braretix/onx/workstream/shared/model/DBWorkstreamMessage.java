/*
 * Persistence model of a workstream message: ids, type, author, origin and subject items, dates,
 * publish and pin state, and a free-form attribute map. The static Function constants and
 * getAttributeFunction each extract one field, so callers can map collections of messages with
 * Guava's Function. Date fields pass through Dates.clone on both set and get, and the create and
 * modify dates must be set before they are read because their getters reject a null result.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Persistence model of a message in the workstream.
 */
public class DBWorkstreamMessage implements Serializable, Identifiable<WorkstreamMessageId> {

    /**
     * Converts the stored ProfileId with asPersonId, which depends on the author always being a
     * person as noted on the field.
     */
    public static final Function<DBWorkstreamMessage, PersonId> GET_AUTHOR_ID = new NullPermeableFunction<DBWorkstreamMessage, PersonId>() {

        @Override
        protected PersonId applySafe(final DBWorkstreamMessage input) {
            return input.getAuthorId().asPersonId();
        }
    };

    /**
     * Built like GET_AUTHOR_ID, but returns the field with no conversion; GET_ID and
     * GET_ORIGIN_ITEM_ID below follow the same pattern.
     */
    public static final Function<DBWorkstreamMessage, WorkstreamMessageType> GET_TYPE = new NullPermeableFunction<DBWorkstreamMessage, WorkstreamMessageType>() {

        @Override
        protected WorkstreamMessageType applySafe(final DBWorkstreamMessage input) {
            return input.getType();
        }
    };

    public static final Function<DBWorkstreamMessage, WorkstreamMessageId> GET_ID = new NullPermeableFunction<DBWorkstreamMessage, WorkstreamMessageId>() {

        @Override
        protected WorkstreamMessageId applySafe(final DBWorkstreamMessage input) {
            return input.getId();
        }
    };

    public static final Function<DBWorkstreamMessage, ItemId> GET_ORIGIN_ITEM_ID = new NullPermeableFunction<DBWorkstreamMessage, ItemId>() {

        @Override
        protected ItemId applySafe(final DBWorkstreamMessage input) {
            return input.getOriginItemId();
        }
    };
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty HashMap, and setAttributes replaces null with a new one, so the map is
     * never null and the lookups below need no null check.
     */
    private Map<String, String> _attributes = new HashMap<String, String>();
    private WorkstreamMessageId _id;
    private WorkstreamMessageType _type;
    private ProfileId _authorId; // is always a person ID
    private ItemId _originItemId;
    private ItemId _subjectItemId;
    private Date _createDate;
    private Date _modifyDate;
    private Date _publishDate;
    private boolean _published;
    /**
     * The explicit false equals the boolean default; a new message starts unpinned, with no pin
     * author or date.
     */
    private boolean _pinned = false;
    private PersonId _pinAuthor;
    private Date _pinDate;

    @CheckForNull
    public Date getPublishDate() {
        return Dates.clone(_publishDate);
    }

    public boolean isPublished() {
        return _published;
    }

    public void setPublishDate(@Nullable final Date publishDate) {
        _publishDate = Dates.clone(publishDate);
    }

    public void setPublished(final boolean published) {
        _published = published;
    }

    /**
     * Returns the live map, so changes made through it alter this message.
     */
    @Nonnull
    public Map<String, String> getAttributes() {
        return _attributes;
    }

    @CheckForNull
    public String getAttribute(@Nonnull final String key) {
        return _attributes.get(key);
    }

    @Nonnull
    public static Function<DBWorkstreamMessage, String> getAttributeFunction(
            @Nonnull final String key) {
        // Builds a new function on each call, capturing key: with key "x" each message maps to its
        // "x" attribute, or to null when it has none.
        return new NullPermeableFunction<DBWorkstreamMessage, String>() {

            @Override
            protected String applySafe(final DBWorkstreamMessage input) {
                return input.getAttribute(key);
            }
        };
    }

    @CheckForNull
    public String getAttribute(@Nonnull final String key,
            @Nullable final String def) {
        // A stored null and a missing key both yield def: key "x" absent with def "a" gives "a".
        final String value = _attributes.get(key);
        return (value == null) ? def : value;
    }

    public void setAttribute(@Nonnull final String key,
            @Nullable final String value) {
        // A null value removes the entry instead of storing null, so setting an attribute to null
        // clears it.
        if (value == null) {
            _attributes.remove(key);
        } else {
            _attributes.put(key, value);
        }
    }

    public void setAttributes(
            @Nullable final Map<String, String> attributes) {
        // Keeps the caller's map instance itself, so later changes by the caller show up here;
        // null resets to a fresh empty map.
        if (attributes == null) {
            _attributes = new HashMap<String, String>();
        } else {
            _attributes = attributes;
        }
    }

    /**
     * Carries no null contract; the id stays null until setId runs.
     */
    @Override
    public WorkstreamMessageId getId() {
        return _id;
    }

    public void setId(@Nullable final WorkstreamMessageId id) {
        _id = id;
    }

    @Nonnull
    public WorkstreamMessageType getType() {
        return _type;
    }

    public void setType(@Nonnull final WorkstreamMessageType type) {
        _type = type;
    }

    @Nonnull
    public ProfileId getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(@Nonnull final ProfileId authorId) {
        _authorId = authorId;
    }

    public void setOriginItemId(@Nonnull final ItemId originItemId) {
        _originItemId = originItemId;
    }

    @Nonnull
    public ItemId getOriginItemId() {
        return _originItemId;
    }

    public ItemId getSubjectItemId() {
        return _subjectItemId;
    }

    public void setSubjectItemId(@Nonnull final ItemId subjectItemId) {
        _subjectItemId = subjectItemId;

    }

    @Nonnull
    public Date getCreateDate() {
        // checkNotNull throws NullPointerException when the result is null, so the create date
        // must be set before this getter is called.
        return Preconditions.checkNotNull(Dates.clone(_createDate));
    }

    public void setCreateDate(@Nonnull final Date createDate) {
        _createDate = Dates.clone(createDate);
    }

    @Nonnull
    public Date getModifyDate() {
        // Same rule as getCreateDate: the modify date must be set before it is read.
        return Preconditions.checkNotNull(Dates.clone(_modifyDate));
    }

    public void setModifyDate(@Nonnull final Date modifyDate) {
        _modifyDate = Dates.clone(modifyDate);
    }

    public boolean isPinned() {
        return _pinned;
    }

    public void setPinned(final boolean pinned) {
        _pinned = pinned;
    }

    /**
     * May be null; isPinned is a separate flag, so pin author and pin date are set independently
     * of it.
     */
    @CheckForNull
    public PersonId getPinAuthor() {
        return _pinAuthor;
    }

    public void setPinAuthor(@Nullable final PersonId pinAuthor) {
        _pinAuthor = pinAuthor;
    }

    @CheckForNull
    public Date getPinDate() {
        return Dates.clone(_pinDate);
    }

    public void setPinDate(@Nullable final Date pinDate) {
        _pinDate = Dates.clone(pinDate);
    }

    @Override
    public String toString() {
        // Prints the raw fields, so the dates appear without going through Dates.clone and unset
        // values show as null.
        return MoreObjects.toStringHelper(this)
                .add("attributes", _attributes).add("id", _id).add("type", _type)
                .add("authorId", _authorId).add("originItemId", _originItemId)
                .add("subjectItemId", _subjectItemId)
                .add("createDate", _createDate).add("modifyDate", _modifyDate)
                .add("publishDate", _publishDate)
                .add("published", _published).add("pinned", _pinned)
                .add("pinAuthor", _pinAuthor).add("pinDate", _pinDate)
                .toString();
    }
}
