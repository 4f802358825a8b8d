/*
 * Placement of an app for one role in one tenant, with its placement type, read from JSON.
 */
package de.braretix.onx.app.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

public class AppPlacementDto {
  private final AppId _id;

  private final Role _role;

  private final AppPlacementType _type;

  private final TenantId _tenantId;

  @JsonCreator
  public AppPlacementDto(@JsonProperty(value = "appId", required = true) final AppId id,
      @JsonProperty(value = "userId", required = true) final String userId,
      @JsonProperty(value = "type", required = true) final AppPlacementType type,
      @JsonProperty(value = "tenantId", required = true) final String tenantId) {
    _id = id;
    // The JSON field is named userId, but its value becomes a Role through Role.create.
    // DBAppConfigPlacement holds the same four kinds of value.
    _role = Role.create(userId);
    _type = type;
    // An unparseable tenant id makes orElseThrow throw NoSuchElementException.
    _tenantId = TenantId.parse(tenantId).orElseThrow();
  }

  public AppId getId() {
    return _id;
  }

  public Role getRole() {
    return _role;
  }

  public AppPlacementType getType() {
    return _type;
  }

  public TenantId getTenantId() {
    return _tenantId;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("role", _role).add("type", _type)
        .add("tenantId", _tenantId).toString();
  }
}
