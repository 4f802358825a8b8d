/*
 * Position of one app within a tenant's ordering, read as an element of the positions list in a
 * position-update message.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class AdaAppPositionDto {

    private final AdaAppId _id;
    private final int _position;

    @JsonCreator
    public AdaAppPositionDto(final @JsonProperty(value = "appId", required = true) AdaAppId id,
            final @JsonProperty(value = "position", required = true) int position) {
        _id = id;
        _position = position;
    }

    public AdaAppId getId() {
        return _id;
    }

    public int getPosition() {
        return _position;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("position", _position)
                .toString();
    }
}
