// Stand-in for the maker's mobile push library (not served by any registry): one receiver of a
// mobile push, as carried in the push record.
package de.braretix.mobilepush.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * The receiver's profile id (e.g. {@code PROFILE,42}) and how many unread notifications it has.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushReceiver {

    private final String _id;

    private final int _unreadNotifications;

    @JsonCreator
    public PushReceiver(@JsonProperty("id") final String id,
            @JsonProperty("unreadNotifications") final int unreadNotifications) {
        _id = id;
        _unreadNotifications = unreadNotifications;
    }

    @JsonProperty("id")
    public String getId() {
        return _id;
    }

    @JsonProperty("unreadNotifications")
    public int getUnreadNotifications() {
        return _unreadNotifications;
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        return obj instanceof PushReceiver other
                && _id.equals(other._id)
                && _unreadNotifications == other._unreadNotifications;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_id, _unreadNotifications);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("unreadNotifications", _unreadNotifications)
                .toString();
    }
}
