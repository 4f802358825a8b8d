package de.braretix.onx.migration.fieldmapping.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

/**
 * One entry of a stored field mapping: a source attribute mapped to one or more Just profile attributes.<br>
 * Parameters optionally configure the mapped fields.
 */
public record PersonImportFieldMappingEntry(
    @Schema(
        description = "Attribute name in the import source, e.g. LDAP attribute or CSV column header",
        example = "givenName")
    String sourceAttribute,
    @Schema(
        description = "Just profile attributes the source attribute is mapped to",
        example = "[\"person.firstname\"]")
    List<String> profileAttributes,
    @Schema(description = "Optional parameters for the mapped fields", example = "{\"unblocked\": \"ENABLED\"}")
    Map<String, String> parameters) {

  public PersonImportFieldMappingEntry {
    profileAttributes = List.copyOf(profileAttributes);
    // A missing parameters map, as when a JSON entry omits it, becomes empty; a null
    // profileAttributes list still throws.
    parameters = parameters == null ? Map.of() : Map.copyOf(parameters);
  }
}
