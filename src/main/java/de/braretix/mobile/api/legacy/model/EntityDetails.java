/*
 * Immutable value for one entity in the legacy app model. It combines identity and visibility,
 * optional descriptive and event fields, and the viewer's membership, invitation and attendance
 * state. All fields are set once through the single constructor and read back through the getters.
 */
package de.braretix.mobile.api.legacy.model;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An entity as the older app versions show it. For an entity the viewer may not see, only id, type
 * and name are set, and visible is false.
 */
@ParametersAreNonnullByDefault
public class EntityDetails {

    private final EntityId _id;
    private final EntityType _type;
    private final String _name;
    private final boolean _visible;
    private final String _description;
    private final String _imageUrl;
    /**
     * Start and end are both nullable and stored as given; nothing checks that the start comes
     * before the end.
     */
    private final Date _startAt;
    private final Date _endAt;
    private final String _location;
    private final boolean _member;
    private final boolean _invited;
    /**
     * Required, unlike the optional fields above; NONE is used when there is no attendance answer.
     */
    private final EventAttendanceStatus _eventAttendanceStatus;

    /**
     * All arguments are stored as given, with no copying or checks. Date objects are mutable, so
     * the stored start and end share state with the caller's objects.
     */
    public EntityDetails(EntityId id, EntityType type, String name, boolean visible, @Nullable String description, @Nullable String imageUrl, @Nullable Date startAt, @Nullable Date endAt, @Nullable String location, boolean member, boolean invited, EventAttendanceStatus eventAttendanceStatus) {
        _id = id;
        _type = type;
        _name = name;
        _visible = visible;
        _description = description;
        _imageUrl = imageUrl;
        _startAt = startAt;
        _endAt = endAt;
        _location = location;
        _member = member;
        _invited = invited;
        _eventAttendanceStatus = eventAttendanceStatus;
    }

    @Nonnull
    public EntityId getId() {
        return _id;
    }

    @Nonnull
    public EntityType getType() {
        return _type;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public boolean isVisible() {
        return _visible;
    }

    @CheckForNull
    public String getDescription() {
        return _description;
    }

    @CheckForNull
    public String getImageUrl() {
        return _imageUrl;
    }

    @CheckForNull
    public Date getStartAt() {
        return _startAt;
    }

    @CheckForNull
    public Date getEndAt() {
        return _endAt;
    }

    @CheckForNull
    public String getLocation() {
        return _location;
    }

    public boolean isMember() {
        return _member;
    }

    public boolean isInvited() {
        return _invited;
    }

    @Nonnull
    public EventAttendanceStatus getEventAttendanceStatus() {
        return _eventAttendanceStatus;
    }

}
