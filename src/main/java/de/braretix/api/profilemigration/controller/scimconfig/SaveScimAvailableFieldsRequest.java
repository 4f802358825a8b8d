/*
 * Request body with a list of field names and a rename map; the compact constructor replaces null
 * or absent values with empty immutable collections.
 */
package de.braretix.api.profilemigration.controller.scimconfig;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public record SaveScimAvailableFieldsRequest(
    @JsonProperty(value = "fields") List<String> fields,
    @JsonProperty(value = "renamedFields") Map<String, String> renamedFields) {
  public SaveScimAvailableFieldsRequest {
    fields = fields == null ? List.of() : fields;
    renamedFields = renamedFields == null ? Map.of() : renamedFields;
  }
}
