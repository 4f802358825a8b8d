/*
 * Response body that pairs a tenant's available SCIM field descriptions with its extension
 * attribute names, using fixed JSON keys.
 */
package de.braretix.api.profilemigration.controller.scimconfig;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.scim.model.config.ScimAvailableFieldData;

import java.util.List;

public record ScimExtensionAttributesData(
    @JsonProperty("availableScimFields") List<ScimAvailableFieldData> availableScimFields,
    @JsonProperty("extensionScimFields") List<String> extensionScimFields) {}
