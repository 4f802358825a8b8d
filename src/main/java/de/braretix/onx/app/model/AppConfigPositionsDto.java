/*
 * Payload of the position-update record: one tenant and the positions of its apps, built by
 * Jackson from the JSON fields tenantId and positions.
 */
package de.braretix.onx.app.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

public class AppConfigPositionsDto {
  private final TenantId _tenantId;

  private final List<AppPositionDto> _positions;

  @JsonCreator
  public AppConfigPositionsDto(
      @JsonProperty(value = "tenantId", required = true) final String tenantId,
      @JsonProperty(value = "positions", required = true) final List<AppPositionDto> positions) {
    // An unparseable tenant id makes orElseThrow throw NoSuchElementException, so the object is
    // never built. The positions list is kept by reference, not copied.
    _tenantId = TenantId.parse(tenantId).orElseThrow();
    _positions = positions;
  }

  public TenantId getTenantId() {
    return _tenantId;
  }

  public List<AppPositionDto> getPositions() {
    return _positions;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("tenantId", _tenantId).add("positions", _positions)
        .toString();
  }
}
