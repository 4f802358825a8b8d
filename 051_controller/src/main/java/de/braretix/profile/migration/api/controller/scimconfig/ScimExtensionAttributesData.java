/*
 * Response record that pairs the available SCIM field data with the extension attribute names for
 * a tenant. The JsonProperty annotations on both the constructor parameters and the accessors fix
 * the JSON names for reading and for writing.
 */
package de.braretix.profile.migration.api.controller.scimconfig;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.scim.model.config.ScimAvailableFieldData;

import java.util.List;

public record ScimExtensionAttributesData(List<ScimAvailableFieldData> availableScimFields, List<String> extensionScimFields) {
    public ScimExtensionAttributesData(@JsonProperty("availableScimFields") final List<ScimAvailableFieldData> availableScimFields,
                                       @JsonProperty("extensionScimFields") final List<String> extensionScimFields) {
        // Unlike the request record, nulls are not replaced here; both references are stored
        // exactly as they were passed in.
        this.availableScimFields = availableScimFields;
        this.extensionScimFields = extensionScimFields;
    }

    @Override
    @JsonProperty("availableScimFields")
    public List<ScimAvailableFieldData> availableScimFields() {
        return availableScimFields;
    }

    @Override
    @JsonProperty("extensionScimFields")
    public List<String> extensionScimFields() {
        return extensionScimFields;
    }
}
