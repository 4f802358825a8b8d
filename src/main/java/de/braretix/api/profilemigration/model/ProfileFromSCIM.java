/*
 * Incoming profile data that Jackson binds from the listed JSON keys. It includes an optional
 * password and an optional picture update; the fields marked nullable may be missing.
 */
package de.braretix.api.profilemigration.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import org.jspecify.annotations.Nullable;

public record ProfileFromSCIM(
    @JsonProperty("externalId") @Nullable String externalId,
    @JsonProperty("firstName") String firstName,
    @JsonProperty("lastName") String lastName,
    @JsonProperty("honorificPrefix") @Nullable String honorificPrefix,
    @JsonProperty("honorificSuffix") @Nullable String honorificSuffix,
    @JsonProperty("email") String email,
    @JsonProperty("active") boolean active,
    @JsonProperty("password") @Nullable String password,
    @JsonProperty("profilePicture") @Nullable ProfilePictureUpdate profilePicture) {

  /**
   * Replaces the record's default toString so that logs never show the password. The password is
   * printed as a fixed mask whether it is set or null. profilePicture is rendered through
   * ProfilePicture's own toString, which masks the image data.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("externalId", externalId)
        .add("firstName", firstName)
        .add("lastName", lastName)
        .add("honorificPrefix", honorificPrefix)
        .add("honorificSuffix", honorificSuffix)
        .add("email", email)
        .add("active", active)
        .add("password", "***")
        .add("profilePicture", profilePicture)
        .toString();
  }
}
