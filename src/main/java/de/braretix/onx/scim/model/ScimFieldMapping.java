/*
 * Holds one version of a tenant's SCIM field mapping, together with who created it and when. The
 * annotated fields give the JSON names used when the producer serializes it, and the consumer
 * compares its version and tenant with incoming attributes. The mapping is a multimap, so one key
 * can map to several names.
 */
package de.braretix.onx.scim.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Multimap;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Instant;

public class ScimFieldMapping {

  /**
   * Incoming attributes must carry exactly this number to be saved.
   */
  @JsonProperty("version")
  private final int _version;

  @JsonProperty("tenantId")
  private final TenantId _tenantId;

  @JsonProperty("mapping")
  private final Multimap<String, String> _mapping;

  @JsonProperty("createdAt")
  private final Instant _createdAt;

  @JsonProperty("createdBy")
  private final ProfileId _createdBy;

  public ScimFieldMapping(
      final TenantId tenantId,
      final int version,
      final Multimap<String, String> mapping,
      final Instant createdAt,
      final ProfileId createdBy) {
    _tenantId = tenantId;
    _version = version;
    _mapping = mapping;
    _createdAt = createdAt;
    _createdBy = createdBy;
  }

  public int getVersion() {
    return _version;
  }

  public TenantId getTenantId() {
    return _tenantId;
  }

  public Multimap<String, String> getMapping() {
    return _mapping;
  }

  public Instant getCreatedAt() {
    return _createdAt;
  }

  public ProfileId getCreatedBy() {
    return _createdBy;
  }
}
