/*
 * Placement of one app for one role in one tenant, read from JSON inside an app configuration's
 * placements list.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

public class AdaAppPlacementDto {

    private final AdaAppId _id;
    private final Role _role;
    private final AppPlacementType _type;
    private final TenantId _tenantId;

    /**
     * All four JSON fields are required, and type must be the exact name of an AppPlacementType
     * constant, or mapping fails.
     */
    @JsonCreator
    public AdaAppPlacementDto(final @JsonProperty(value = "appId", required = true) AdaAppId id,
            final @JsonProperty(value = "userId", required = true) String userId,
            final @JsonProperty(value = "type", required = true) AppPlacementType type,
            final @JsonProperty(value = "tenantId", required = true) String tenantId) {
        _id = id;
        // The value of the userId field becomes the placement's Role through Role.create, and no
        // separate user id is kept.
        _role = Role.create(userId);
        _type = type;
        // An unparsable tenant id throws here, and Jackson turns that into a mapping failure for
        // the whole enclosing configuration.
        _tenantId = TenantId.parse(tenantId).orElseThrow();
    }

    public AdaAppId getId() {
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
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("role", _role)
                .add("type", _type)
                .add("tenantId", _tenantId)
                .toString();
    }
}
