package de.braretix.onx.scim.model.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The available SCIM fields, the profile attributes and the current mapping, if any, for
 * configuring the SCIM field mapping.
 */
public record ScimFieldMappingConfigData(
    @JsonProperty("availableScimFields") List<ScimAvailableFieldData> availableScimFields,
    @JsonProperty("profileAttributes") List<ProfileAttributeInfo> profileAttributes,
    @JsonProperty("currentMapping")
        @JsonInclude(JsonInclude.Include.NON_NULL) @Nullable
        CurrentScimFieldMapping currentMapping) {}
