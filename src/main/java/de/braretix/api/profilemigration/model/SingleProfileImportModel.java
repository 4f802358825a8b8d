/*
 * Request body for importing a single profile: the profile data plus per-request options that
 * steer the import, such as terms acceptance, role replacement, a mail to new users, activation,
 * re-import of deleted users, an import mode and group memberships to add or remove. Jackson
 * builds it through the annotated constructor, and the getters hand the stored values back
 * unchanged. Every option is a nullable wrapper, so an omitted JSON property stays null rather
 * than false, and the consumer decides the default.
 */
package de.braretix.api.profilemigration.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;

import java.util.List;

import org.jspecify.annotations.Nullable;

public class SingleProfileImportModel {

  private final ProfileImportModel _profile;
  private final @Nullable Boolean _termsAccepted;
  private final @Nullable Boolean _replaceExistingRoles;
  private final @Nullable Boolean _sendMailToNewUser;
  private final @Nullable Boolean _activateNewUser;
  private final @Nullable Boolean _reimportDeletedUser;
  /**
   * The import mode is the nested enum type of the person import service, so the JSON value must
   * match one of its constant names.
   */
  private final PersonImportServiceImpl.@Nullable PersonImportMode _importMode;
  /**
   * The added and removed group memberships are separate lists, and nothing here checks them for
   * overlap or duplicates.
   */
  private final @Nullable List<String> _addedUserGroupMemberships;
  private final @Nullable List<String> _removedUserGroupMemberships;

  @JsonCreator
  public SingleProfileImportModel(
      @JsonProperty(value = "profile") final ProfileImportModel profile,
      @JsonProperty(value = "termsAccepted") final @Nullable Boolean termsAccepted,
      @JsonProperty(value = "replaceExistingRoles") final @Nullable Boolean replaceExistingRoles,
      @JsonProperty(value = "sendMailToNewUser") final @Nullable Boolean sendMailToNewUser,
      @JsonProperty(value = "activateNewUser") final @Nullable Boolean activateNewUser,
      @JsonProperty(value = "reimportDeletedUser") final @Nullable Boolean reimportDeletedUser,
      @JsonProperty(value = "importMode")
          final PersonImportServiceImpl.@Nullable PersonImportMode importMode,
      @JsonProperty(value = "addedUserGroupMemberships")
          final @Nullable List<String> addedUserGroupMemberships,
      @JsonProperty(value = "removedUserGroupMemberships")
          final @Nullable List<String> removedUserGroupMemberships) {
    _profile = profile;
    _termsAccepted = termsAccepted;
    _replaceExistingRoles = replaceExistingRoles;
    _sendMailToNewUser = sendMailToNewUser;
    // Assignment order differs from parameter order but has no effect, since each field is set
    // exactly once.
    _importMode = importMode;
    _activateNewUser = activateNewUser;
    _reimportDeletedUser = reimportDeletedUser;
    _addedUserGroupMemberships = addedUserGroupMemberships;
    _removedUserGroupMemberships = removedUserGroupMemberships;
  }

  public ProfileImportModel getProfile() {
    return _profile;
  }

  public @Nullable Boolean getTermsAccepted() {
    return _termsAccepted;
  }

  public @Nullable Boolean getReplaceExistingRoles() {
    return _replaceExistingRoles;
  }

  public @Nullable Boolean getSendMailToNewUser() {
    return _sendMailToNewUser;
  }

  public PersonImportServiceImpl.@Nullable PersonImportMode getImportMode() {
    return _importMode;
  }

  public @Nullable Boolean getActivateNewUser() {
    return _activateNewUser;
  }

  public @Nullable Boolean getReimportDeletedUser() {
    return _reimportDeletedUser;
  }

  public @Nullable List<String> getAddedUserGroupMemberships() {
    return _addedUserGroupMemberships;
  }

  public @Nullable List<String> getRemovedUserGroupMemberships() {
    return _removedUserGroupMemberships;
  }
}
