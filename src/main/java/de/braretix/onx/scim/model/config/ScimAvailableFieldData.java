package de.braretix.onx.scim.model.config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A SCIM attribute that can be mapped to a profile attribute: one of the standard attributes or a
 * custom one configured for the tenant.
 */
public record ScimAvailableFieldData(
    @JsonProperty("name") String name,
    @JsonProperty("type") Type type) {

  /**
   * Where the attribute comes from.
   */
  public enum Type {
    DEFAULT,
    CUSTOM
  }
}
