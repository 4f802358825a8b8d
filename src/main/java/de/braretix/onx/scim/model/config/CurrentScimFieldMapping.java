/*
 * Current field mapping as embedded in the configuration data, with each mapping key's targets
 * given as a collection.
 */
package de.braretix.onx.scim.model.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;

public record CurrentScimFieldMapping(
    @JsonProperty("version") int version,
    @JsonProperty("createdAt") Instant createdAt,
    @JsonProperty("mapping") Map<String, Collection<String>> mapping) {}
