/*
 * Immutable result of parsing a mapped-attributes message: the field mapping version the
 * attributes were built with, the tenant, and attribute names with their values. The consumer
 * checks the version and tenant against the tenant's current mapping before saving the map.
 */
package de.braretix.onx.scim.kafka;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Map;
import java.util.UUID;

public class ScimImportedAttributes {
  private final int _fieldMappingVersion;
  private final TenantId _tenantId;
  private final Map<String, String> _attributes;

  @JsonCreator
  public ScimImportedAttributes(
      @JsonProperty("fieldMappingVersion") final int fieldMappingVersion,
      @JsonProperty("tenantId") final UUID tenantId,
      @JsonProperty("attribute") final Map<String, String> attributes) {
    _fieldMappingVersion = fieldMappingVersion;
    // The raw UUID from JSON is wrapped so it can be compared with the mapping's TenantId.
    _tenantId = new TenantId(tenantId);
    _attributes = attributes;
  }

  public int getFieldMappingVersion() {
    return _fieldMappingVersion;
  }

  public Map<String, String> getAttributes() {
    return _attributes;
  }

  public TenantId getTenantId() {
    return _tenantId;
  }
}
