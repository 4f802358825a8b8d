/*
 * Stored form of an app placement: the app, role, placement type and tenant, set once in the
 * constructor and exposed through getters.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

public class DBAdaAppConfigPlacement {

    private final AdaAppId _appId;
    private final Role _role;
    private final AppPlacementType _type;
    private final TenantId _tenantId;

    /**
     * Unlike AdaAppPlacementDto, this takes already typed values, so no parsing or validation
     * happens here and null arguments are stored as given.
     */
    public DBAdaAppConfigPlacement(final AdaAppId appId, final Role role, final AppPlacementType type, final TenantId tenantId) {
        _appId = appId;
        _role = role;
        _tenantId = tenantId;
        _type = type;
    }

    /**
     * This accessor lacks the get prefix that the other accessors here use, so callers must use
     * appId().
     */
    public AdaAppId appId() {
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
        return MoreObjects.toStringHelper(this)
                .add("appId", _appId)
                .add("tenantId", _tenantId)
                .add("type", _type)
                .add("role", _role)
                .toString();
    }

}
