/*
 * Immutable import record for one profile, built by Jackson from JSON through the annotated
 * constructor: an external id, string base attributes, free-form profile attributes, role names
 * and a block flag. Every field may be null, because a property absent from the JSON reaches the
 * constructor as null and is stored unchanged. The getters return the stored references, so
 * callers must handle null themselves.
 */
package de.braretix.api.profilemigration.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class ProfileImportModel {
  private final @Nullable String _externalId;
  private final @Nullable Map<String, String> _baseAttributes;
  /**
   * Values are typed Object, so Jackson fills them with whatever JSON shape arrives, such as
   * strings, numbers, lists or nested maps.
   */
  private final @Nullable Map<String, Object> _profileAttributes;
  private final @Nullable List<String> _roles;
  private final @Nullable Boolean _blockUser;

  @JsonCreator
  public ProfileImportModel(
      @JsonProperty(value = "externalId") final @Nullable String externalId,
      @JsonProperty(value = "baseAttributes") final @Nullable Map<String, String> baseAttributes,
      @JsonProperty(value = "profileAttributes")
          final @Nullable Map<String, Object> profileAttributes,
      @JsonProperty(value = "roles") final @Nullable List<String> roles,
      @JsonProperty(value = "blockUser") final @Nullable Boolean blockUser) {
    _externalId = externalId;
    _baseAttributes = baseAttributes;
    _profileAttributes = profileAttributes;
    _roles = roles;
    _blockUser = blockUser;
  }

  public @Nullable String getExternalId() {
    return _externalId;
  }

  public @Nullable Map<String, String> getBaseAttributes() {
    return _baseAttributes;
  }

  public @Nullable Map<String, Object> getProfileAttributes() {
    return _profileAttributes;
  }

  public @Nullable List<String> getRoles() {
    return _roles;
  }

  public @Nullable Boolean getBlockUser() {
    return _blockUser;
  }
}
