package de.braretix.onx.scim.model.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.profile.model.ProfileAttributeType;

import org.jspecify.annotations.Nullable;

/** The public interface type of a profile attribute, with the label that should be shown. */
public record ProfileAttributeInfo(
    @JsonProperty("name") String name,
    @JsonProperty("label") @JsonInclude(JsonInclude.Include.NON_NULL) @Nullable String label,
    @JsonProperty("type") ProfileAttributeType type,
    @JsonProperty("section") String section) {}
