/*
 * Request body for saving available SCIM fields: the list of field names to keep and a map of
 * renamed fields. The constructor replaces an absent JSON property with an empty immutable
 * collection, so the accessors never return null.
 */
package de.braretix.profile.migration.api.controller.scimconfig;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public record SaveScimAvailableFieldsRequest(List<String> fields,
                                             Map<String,
                                                     String> renamedFields) {

    public SaveScimAvailableFieldsRequest(
            @JsonProperty("fields") final List<String> fields,
            @JsonProperty("renamedFields") final Map<String,
                    String> renamedFields) {
        // For example, a body of {"fields":["a"]} yields fields ["a"] and an empty renamedFields
        // map; lists and maps that are present are stored as passed.
        this.fields = fields == null ? List.of() : fields;
        this.renamedFields = renamedFields == null ? Map.of() : renamedFields;
    }

    @Override
    @JsonProperty("fields")
    public List<String> fields() {
        return fields;
    }

    @Override
    @JsonProperty("renamedFields")
    public Map<String, String> renamedFields() {
        return renamedFields;
    }
}
