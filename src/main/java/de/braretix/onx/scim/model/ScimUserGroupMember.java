/*
 * A SCIM group member, read from JSON "value" as person uid and "display" as its label.
 */
package de.braretix.onx.scim.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.common.shared.model.PersonUid;

public record ScimUserGroupMember(
    @JsonProperty("value") PersonUid personUid, @JsonProperty("display") String display) {}
