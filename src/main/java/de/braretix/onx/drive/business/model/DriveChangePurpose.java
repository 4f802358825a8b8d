package de.braretix.onx.drive.business.model;

import com.google.common.base.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;

/**
 * Purpose of a drive change.
 *
 */
@ParametersAreNonnullByDefault
public class DriveChangePurpose {

  /**
   * Equality and hashing use only this string. A parsed instance therefore equals a constant with
   * the same text.
   */
  private final String _purpose;

  /** Document to drive migration. */
  public static final DriveChangePurpose DOCUMENT_TO_DRIVE_MIGRATION =
      new DriveChangePurpose("DOCUMENT_TO_DRIVE_MIGRATION");

  /** Uploading an import file. */
  public static final DriveChangePurpose IMPORT = new DriveChangePurpose("IMPORT");

  /**
   * Creates a new instance of this change purpose.
   *
   * @param purpose the purpose as a String
   */
  public DriveChangePurpose(String purpose) {
    _purpose = purpose;
  }

  /**
   * Gets the name of this change purpose.
   *
   * @return the purpose of this change purpose
   */
  @Nonnull
  public String getPurpose() {
    return _purpose;
  }

  @Override
  public String toString() {
    return _purpose;
  }

  /**
   * Parses a drive change purpose String to {@link DriveChangePurpose}.
   *
   * @param s the purpose as a string
   * @return a new instance or null if s is blank or null
   */
  @CheckForNull
  public static DriveChangePurpose valueOf(@Nullable String s) {
    // Whitespace-only input also yields null. Any other text is accepted, not only the known
    // constants.
    return StringUtils.isBlank(s) ? null : new DriveChangePurpose(s);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_purpose);
  }

  @Override
  public boolean equals(Object obj) {
    // Because of instanceof, a subclass instance such as a DriveRestorePurpose equals a
    // DriveChangePurpose with the same string.
    return this == obj || (obj instanceof DriveChangePurpose
        && Objects.equal(_purpose, ((DriveChangePurpose) obj)._purpose));
  }

}
