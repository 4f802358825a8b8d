/*
 * Outcome of importing one profile: a result kind plus an optional error reason, which may be
 * null. The class does not tie reasons to the ERROR kind, so any pairing of kind and reason is
 * accepted as given.
 */
package de.braretix.api.profilemigration.model;

import org.jspecify.annotations.Nullable;

public class ProfileImportResult {

  public enum ProfileImportResultType {
    INSERTED,
    UPDATED,
    SKIPPED,
    ERROR
  }

  public enum ProfileImportErrorType {
    MISSING_EXTERNAL_ID,
    MISSING_EMAIL,
    MISSING_FIRSTNAME,
    MISSING_LASTNAME,
    INVALID_INTERNAL_ID,
    EXCEPTION,
    DELETED_IN_JUST,
    INVALID_TENANT_ID,
    UNKNOWN
  }

  private final ProfileImportResultType _resultType;
  private final @Nullable ProfileImportErrorType _reason;

  public ProfileImportResult(
      final ProfileImportResultType resultType, final @Nullable ProfileImportErrorType reason) {
    _resultType = resultType;
    _reason = reason;
  }

  public ProfileImportResultType getResultType() {
    return _resultType;
  }

  public @Nullable ProfileImportErrorType getReason() {
    return _reason;
  }
}
