package de.braretix.onx.visibility.shared.model.db;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Database row for one visibility change of an item. Fields are filled through setters after the
 * no-argument constructor, so every getter returns null until its setter has run.
 */
public class DBItemVisibilityEvent {

    private ItemVisibilityEventId _id;
    private GlobalId _itemId;
    private List<VisibilityEventType> _eventTypes;
    private DateTime _createdAt;

    /**
     * Constructor for serialization frameworks.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public DBItemVisibilityEvent() {
    }

    /** Id of this item. */
    public ItemVisibilityEventId getId() {
        return _id;
    }

    public void setId(@Nonnull final ItemVisibilityEventId id) {
        this._id = id;
    }

    /** The id of the item for which the change was performed. */
    @Nonnull
    public GlobalId getItemId() {
        return _itemId;
    }

    public void setItemId(@Nonnull final GlobalId itemId) {
        this._itemId = itemId;
    }

    /**
     * The event types that happened in a single transaction for the item provided in {@link #getItemId()} after which
     * visibility events were generated. May be {@code null}.
     */
    @SuppressWarnings("NullableProblems")
    @CheckForNull
    public List<VisibilityEventType> getEventTypes() {
        return _eventTypes;
    }

    /**
     * More convenient accessor for {@link #getEventTypes()} that converts to a set and falls back to an empty set if no
     * event types are present.
     */
    @Nonnull
    public ImmutableSet<VisibilityEventType> getEventTypesSet() {
        // Builds a new set on each call, which drops duplicate types and list order. A null list
        // yields an empty set, so callers need no null check.
        return _eventTypes != null ? ImmutableSet.copyOf(_eventTypes) : ImmutableSet.<VisibilityEventType> of();
    }

    public void setEventTypes(@Nonnull final List<VisibilityEventType> eventTypes) {
        this._eventTypes = eventTypes;
    }

    /** Date and time when the item was created (i.e. the database was updated). */
    @Nonnull
    public DateTime getCreatedAt() {
        return _createdAt;
    }

    public void setCreatedAt(@Nonnull final DateTime createdAt) {
        this._createdAt = createdAt;
    }

    @Override
    @SuppressWarnings("nls")
    public String toString() {
        // Prints the stored list as it is, so duplicates and null show unchanged.
        return MoreObjects.toStringHelper(this).add("id", _id).add("itemId", _itemId).add("eventTypes", _eventTypes)
                .toString();
    }
}
