/*
 * Holds one tenant's app ordering as read from a position-update message: a required tenant id
 * string, parsed on construction, and a required list of per-app positions.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

public class AdaAppConfigPositionsDto {

    private final TenantId _tenantId;
    private final List<AdaAppPositionDto> _positions;

    @JsonCreator
    public AdaAppConfigPositionsDto(final @JsonProperty(value = "tenantId", required = true) String tenantId,
            final @JsonProperty(value = "positions", required = true) List<AdaAppPositionDto> positions) {
        // orElseThrow makes an unparsable tenant id fail construction, so the whole message fails
        // to map instead of yielding a DTO without a tenant.
        _tenantId = TenantId.parse(tenantId).orElseThrow();
        // The list is stored by reference as Jackson built it, without a copy.
        _positions = positions;
    }

    public TenantId getTenantId() {
        return _tenantId;
    }

    public List<AdaAppPositionDto> getPositions() {
        return _positions;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tenantId", _tenantId)
                .add("positions", _positions)
                .toString();
    }

}
