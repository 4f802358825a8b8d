/*
 * Wraps a SCIM UserResource that has passed required-attribute, password and profile-picture
 * checks. The factory of validates, then keeps a deep copy from which a manager given as a plain
 * string is dropped; patch and the Builder both end in of, so each instance passes the same
 * checks. Getters read the wrapped resource, parsing the profile picture on demand, while
 * asUserResource and asPersistableUserResource hand out copies, the latter without password and
 * picture. Deep copies are made by a JSON round trip through the SCIM library's mapper.
 */
package de.braretix.onx.scim.model;

import com.unboundid.scim2.common.Path;
import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.PreconditionFailedException;
import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.messages.PatchRequest;
import com.unboundid.scim2.common.types.Email;
import com.unboundid.scim2.common.types.Name;
import com.unboundid.scim2.common.types.UserResource;
import com.unboundid.scim2.common.utils.JsonUtils;

import de.braretix.onx.scim.util.PatchRequestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jspecify.annotations.Nullable;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.StringNode;

/** This class is essentially {@link UserResource} with only validated values. */
public final class ValidUserResource {

  /**
   * Available in the "manager" field of the "Enterprise" extension. See
   * https://www.rfc-editor.org/rfc/rfc7643.html#section-4.3
   */
  public static final String MANAGER_PATH =
      "urn:ietf:params:scim:schemas:extension:enterprise:2.0:User:manager";

  /** A profile picture as extension of the SCIM standard. */
  public static final String PROFILE_PICTURE_PATH =
      "urn:ietf:params:scim:schemas:extension:justsocial:1.0:User:profilePicture";

  /**
   * Length bounds in characters, both inclusive: 8 and 256 pass, 7 and 257 are rejected.
   */
  public static final int MIN_PASSWORD_LENGTH = 8;

  public static final int MAX_PASSWORD_LENGTH = 256;

  /**
   * Validated and normalized resource; changed in place only by setId.
   */
  private final UserResource _user;

  private ValidUserResource(final UserResource user) {
    _user = user;
  }

  /**
   * Validation runs on the caller's resource first, so a bad request is rejected before any copy
   * is made; the wrapped value is the normalized copy, so later changes to the argument do not
   * reach it.
   */
  public static ValidUserResource of(final UserResource user) throws ScimException {
    validate(user);
    final UserResource normalized = normalizeManagerValues(user);
    return new ValidUserResource(normalized);
  }

  /**
   * Collects all missing required attributes before failing, so one error names them all: no
   * userName and no name.givenName gives "Missing required attributes: userName, name.givenName".
   * Password and picture are checked only once these are present.
   */
  public static void validate(final UserResource user) throws BadRequestException {
    final List<String> missingAttributes = new ArrayList<>();

    if (user.getUserName() == null) {
      missingAttributes.add("userName");
    }

    if (user.getExternalId() == null) {
      missingAttributes.add("externalId");
    }

    final Name name = user.getName();
    // Without a name, only "name" is reported, not its two sub-attributes.
    if (name == null) {
      missingAttributes.add("name");
    } else {
      if (name.getGivenName() == null) {
        missingAttributes.add("name.givenName");
      }
      if (name.getFamilyName() == null) {
        missingAttributes.add("name.familyName");
      }
    }

    if (!missingAttributes.isEmpty()) {
      throw new BadRequestException(
          "Missing required attributes: " + String.join(", ", missingAttributes), "invalidValue");
    }

    validatePassword(user.getPassword());
    validateProfilePicture(user);
  }

  /**
   * Turns a picture that ProfilePicture.parse rejects (bad base64, too short, unsupported image
   * type) into a SCIM bad request carrying the parser's message.
   */
  private static void validateProfilePicture(final UserResource user) throws BadRequestException {
    final String rawValue = readProfilePictureValue(user);
    // Absent, blank and the delete placeholder need no parsing.
    if (rawValue == null || "JUST_SOCIAL_DELETE_ATTRIBUTE".equals(rawValue)) {
      // absent or deletion of profile pic - no picture to validate
      return;
    }
    try {
      ProfilePicture.parse(rawValue);
    } catch (final IllegalArgumentException e) {
      throw new BadRequestException(e.getMessage(), "invalidValue");
    }
  }

  /**
   * Reads the raw profile picture value (as custom extension, see {@link #PROFILE_PICTURE_PATH}).
   *
   * @return the raw base64 encoded image data; or the placeholder for deletion
   *     "JUST_SOCIAL_DELETE_ATTRIBUTE"; or {@code null} if the profile picture is absent or blank.
   */
  private static @Nullable String readProfilePictureValue(final UserResource user)
      throws BadRequestException {
    final List<JsonNode> values;
    try {
      // The path is a fixed constant, so a ScimException here is treated as a programming error,
      // not as bad input.
      values = user.getExtensionValues(Path.fromString(PROFILE_PICTURE_PATH));
    } catch (final ScimException e) {
      throw new IllegalStateException("Could not read profile picture from user resource", e);
    }
    if (values.isEmpty()) {
      return null;
    }
    // Several values, or a non-string such as a JSON object or number, are a client error.
    if (values.size() != 1 || !(values.getFirst() instanceof StringNode)) {
      throw new BadRequestException(
          "Profile picture must be a single base64 encoded string", "invalidValue");
    }
    final String value = values.getFirst().textValue();
    // A blank string counts as absent, so it leaves the picture unchanged rather than deleting it.
    return value.isBlank() ? null : value;
  }

  /**
   * Null means the request carries no password and is accepted. Checks run in the order blank,
   * delete placeholder, length, so eight spaces are reported as blank although the length would
   * pass.
   */
  private static void validatePassword(@Nullable final String password) throws BadRequestException {
    if (password == null) {
      return;
    }

    if (password.isBlank()) {
      throw new BadRequestException("Password cannot be blank.", "invalidValue");
    }

    if ("JUST_SOCIAL_DELETE_ATTRIBUTE".equals(password)) {
      throw new BadRequestException("Password cannot be deleted - only changed.", "invalidValue");
    }

    if (password.length() < MIN_PASSWORD_LENGTH) {
      throw new BadRequestException(
          String.format("Password needs to be at least %d characters long.", MIN_PASSWORD_LENGTH),
          "invalidValue");
    }

    if (password.length() > MAX_PASSWORD_LENGTH) {
      throw new BadRequestException(
          String.format("Password cannot be longer than %d characters.", MAX_PASSWORD_LENGTH),
          "invalidValue");
    }
  }

  /**
   * Applies the patch to a copy of the wrapped resource and runs the result through of again, so a
   * patched result lacking userName or holding a 5-character password is rejected, and this
   * instance stays unchanged either way.
   */
  public static ValidUserResource patch(final ValidUserResource user, final PatchRequest request)
      throws ScimException, JacksonException {
    final UserResource fixedUser = PatchRequestUtils.patchUser(user.asUserResource(), request);
    return of(fixedUser);
  }

  /**
   * Normalizes the manager given in the SCIM extension "urn:ietf:params:scim:schemas:extension:enterprise:2.0:User:manager".
   *
   * @param inputUser the user to normalize
   * @return a copy of the {@link UserResource} without the manager extension value if the manager
   *     was given as a single plain text string, otherwise an unchanged copy.
   * @throws PreconditionFailedException if the manager values could not be read or removed.
   */
  private static UserResource normalizeManagerValues(final UserResource inputUser)
      throws PreconditionFailedException {
    try {
      // Working on a copy leaves the caller's resource with its manager value.
      final var user = deepCopy(inputUser);

      final var managerValues = user.getExtensionValues(Path.fromString(MANAGER_PATH));

      // Only a single plain string is removed; a manager given as an object, or as several values,
      // stays in the copy.
      if (managerValues.size() == 1 && managerValues.get(0) instanceof StringNode) {
        // if the manager was given as plain text string we need to remove the extension value
        user.removeExtensionValues(Path.fromString(MANAGER_PATH));
      }

      return user;
    } catch (final ScimException e) {
      throw new PreconditionFailedException(
          "Could not normalize manager values on given user resource", e);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public Builder toBuilder() {
    return new Builder(this);
  }

  public String getUserName() {
    return _user.getUserName();
  }

  public Name getName() {
    return _user.getName();
  }

  public String getExternalId() {
    return _user.getExternalId();
  }

  /**
   * Validation guarantees a name, so the name getters do not check for null.
   */
  public String getGivenName() {
    return getName().getGivenName();
  }

  public String getFamilyName() {
    return getName().getFamilyName();
  }

  public @Nullable String getHonorificPrefix() {
    return getName().getHonorificPrefix();
  }

  public @Nullable String getHonorificSuffix() {
    return getName().getHonorificSuffix();
  }

  /**
   * Changes the wrapped resource in place without revalidation; copies made earlier by
   * asUserResource do not see the id.
   */
  public void setId(final String id) {
    _user.setId(id);
  }

  /**
   * A missing active flag reads as false.
   */
  public boolean getActive() {
    return toPrimitiveBool(_user.getActive());
  }

  public @Nullable String getPassword() {
    return _user.getPassword();
  }

  /**
   * The change of the profile picture contained in this SCIM resource.
   *
   * @return the profile picture to apply, a deletion of the profile picture, or {@code null} if the
   *     profile picture shall not be changed.
   */
  public @Nullable ProfilePictureUpdate getProfilePictureUpdate() {
    try {
      // Validation already ran in of, so a parse failure here means that guarantee was broken and
      // is reported as IllegalStateException rather than as a client error.
      final String rawValue = readProfilePictureValue(_user);
      if (rawValue == null) {
        return null;
      }
      return "JUST_SOCIAL_DELETE_ATTRIBUTE".equals(rawValue)
          ? ProfilePictureUpdate.deletion()
          : ProfilePictureUpdate.of(ProfilePicture.parse(rawValue));
    } catch (final BadRequestException | IllegalArgumentException e) {
      // should have been ensured by validate
      throw new IllegalStateException(
          "Profile picture of an already validated user resource is invalid", e);
    }
  }

  /**
   * A copy, so callers cannot change the validated state through the returned object.
   */
  public UserResource asUserResource() {
    return deepCopy(_user);
  }

  /**
   * Returns the user resource stripped of any values which shall not be persisted - the
   * password and the profile picture.
   *
   * @return the stripped user resource
   */
  public UserResource asPersistableUserResource() {
    // The password is cleared on the copy only; getPassword on this instance still returns it.
    final var persistable = asUserResource().setPassword(null);
    try {
      persistable.removeExtensionValues(Path.fromString(PROFILE_PICTURE_PATH));
    } catch (final ScimException e) {
      throw new IllegalStateException("Could not remove profile picture from user resource", e);
    }
    return persistable;
  }

  private static boolean toPrimitiveBool(@Nullable final Boolean bool) {
    return Boolean.TRUE.equals(bool);
  }

  /**
   * Serializes to a JSON string and reads it back with the SCIM library's mapper, so nested
   * objects and extension values are copied rather than shared.
   */
  private static UserResource deepCopy(final UserResource original) {
    try {
      final String jsonNode = JsonUtils.getObjectWriter().writeValueAsString(original);
      return JsonUtils.getObjectReader().forType(UserResource.class).readValue(jsonNode);
    } catch (final JacksonException e) {
      throw new IllegalStateException("Failed to create deep copy of UserResource", e);
    }
  }

  /**
   * Mutable and unchecked until build, which runs the same validation and normalization as of and
   * so may throw BadRequestException for missing attributes.
   */
  public static class Builder {
    private final UserResource _userResource;

    public Builder() {
      _userResource = new UserResource();
    }

    /**
     * Starts from a copy of the source, so building does not alter the source instance.
     */
    private Builder(final ValidUserResource source) {
      _userResource = deepCopy(source.asUserResource());
    }

    public Builder withId(final String id) {
      _userResource.setId(id);
      return this;
    }

    public Builder withUserName(final String userName) {
      _userResource.setUserName(userName);
      return this;
    }

    public Builder withExternalId(final String externalId) {
      _userResource.setExternalId(externalId);
      return this;
    }

    public Builder withGivenName(final String givenName) {
      final Name name = ensureName();
      name.setGivenName(givenName);
      return this;
    }

    public Builder withMiddleName(final String middleName) {
      final Name name = ensureName();
      name.setMiddleName(middleName);
      return this;
    }

    public Builder withFamilyName(final String familyName) {
      final Name name = ensureName();
      name.setFamilyName(familyName);
      return this;
    }

    public Builder withHonorificPrefix(final @Nullable String honorificPrefix) {
      final Name name = ensureName();
      name.setHonorificPrefix(honorificPrefix);
      return this;
    }

    public Builder withHonorificSuffix(final @Nullable String honorificSuffix) {
      final Name name = ensureName();
      name.setHonorificSuffix(honorificSuffix);
      return this;
    }

    public Builder withActive(final boolean active) {
      _userResource.setActive(active);
      return this;
    }

    /**
     * Replaces any existing picture value with the given string; its format is checked only in
     * build.
     */
    public Builder withProfilePicture(final String base64Data) {
      try {
        _userResource.replaceExtensionValue(
            Path.fromString(PROFILE_PICTURE_PATH), StringNode.valueOf(base64Data));
      } catch (final ScimException e) {
        throw new IllegalStateException("Could not set profile picture on user resource", e);
      }
      return this;
    }

    public Builder withDisplayName(final @Nullable String displayName) {
      _userResource.setDisplayName(displayName);
      return this;
    }

    /**
     * A null email leaves existing emails unchanged; otherwise the list is replaced by this one
     * address.
     */
    public Builder withEmail(final @Nullable String email, final boolean primary) {
      if (email != null) {
        final var emailObj = new Email().setValue(email).setPrimary(primary);
        _userResource.setEmails(Collections.singletonList(emailObj));
      }
      return this;
    }

    public Builder withEmail(final Email email, final Email... emails) {
      _userResource.setEmails(email, emails);
      return this;
    }

    public Builder withPassword(final @Nullable String password) {
      _userResource.setPassword(password);
      return this;
    }

    public ValidUserResource build() throws ScimException {
      return ValidUserResource.of(_userResource);
    }

    /**
     * Creates the Name lazily so the name setters can be called in any order, e.g. withFamilyName
     * before withGivenName.
     */
    private Name ensureName() {
      Name name = _userResource.getName();
      if (name == null) {
        name = new Name();
        _userResource.setName(name);
      }
      return name;
    }
  }
}
