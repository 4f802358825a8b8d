/*
 * Position of one app, as one entry of AppConfigPositionsDto's positions list for a tenant.
 */
package de.braretix.onx.app.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class AppPositionDto {
  private final AppId _id;

  private final int _position;

  @JsonCreator
  public AppPositionDto(@JsonProperty(value = "appId", required = true) final AppId id,
      @JsonProperty(value = "position", required = true) final int position) {
    _id = id;
    _position = position;
  }

  public AppId getId() {
    return _id;
  }

  public int getPosition() {
    return _position;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("position", _position).toString();
  }
}
