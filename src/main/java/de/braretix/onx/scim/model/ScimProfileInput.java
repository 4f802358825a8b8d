/*
 * Profile fields taken from a validated SCIM user, with the delete placeholder in the honorifics
 * turned into null.
 */
package de.braretix.onx.scim.model;

import org.jspecify.annotations.Nullable;

public record ScimProfileInput(
    String externalId,
    String email,
    String firstName,
    String lastName,
    @Nullable String honorificPrefix,
    @Nullable String honorificSuffix,
    boolean active,
    @Nullable String password,
    @Nullable ProfilePictureUpdate profilePicture) {

  /**
   * Applies to every construction, including fromUserResource; a real value such as "Dr." is kept.
   */
  public ScimProfileInput {
    honorificPrefix = nullIfDeleteAttribute(honorificPrefix);
    honorificSuffix = nullIfDeleteAttribute(honorificSuffix);
  }

  public static ScimProfileInput fromUserResource(final ValidUserResource user) {
    // The SCIM userName becomes the email.
    return new ScimProfileInput(
        user.getExternalId(),
        user.getUserName(),
        user.getGivenName(),
        user.getFamilyName(),
        user.getHonorificPrefix(),
        user.getHonorificSuffix(),
        user.getActive(),
        user.getPassword(),
        user.getProfilePictureUpdate());
  }

  private static @Nullable String nullIfDeleteAttribute(final @Nullable String value) {
    return "JUST_SOCIAL_DELETE_ATTRIBUTE".equals(value) ? null : value;
  }

  @Override
  public String toString() {
    // Prints only externalId and email with the password masked, so logging this record never
    // shows the password or the name fields.
    return "ScimProfileInput{"
        + "externalId="
        + externalId
        + ", email="
        + email
        + ", password=***"
        + '}';
  }
}
