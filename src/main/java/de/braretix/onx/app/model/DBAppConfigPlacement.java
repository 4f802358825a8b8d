/*
 * Stored form of an app placement: the app, the role, the placement type and the tenant, passed
 * straight to the constructor without checks.
 */
package de.braretix.onx.app.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

public class DBAppConfigPlacement {
  private final AppId _appId;

  private final Role _role;

  private final AppPlacementType _type;

  private final TenantId _tenantId;

  /**
   * Argument order is appId, role, type, tenantId.
   */
  public DBAppConfigPlacement(final AppId appId, final Role role, final AppPlacementType type,
      final TenantId tenantId) {
    _appId = appId;
    _role = role;
    _tenantId = tenantId;
    _type = type;
  }

  /**
   * This accessor uses the bare name appId(), unlike the get-prefixed accessors beside it.
   */
  public AppId appId() {
    return _appId;
  }

  public TenantId getTenantId() {
    return _tenantId;
  }

  public Role getRole() {
    return _role;
  }

  public AppPlacementType getType() {
    return _type;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("appId", _appId).add("tenantId", _tenantId)
        .add("type", _type).add("role", _role).toString();
  }
}
