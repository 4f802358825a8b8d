package de.braretix.onx.drive.business.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.braretix.onx.container.shared.model.DriveChangeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Response returned from {@code restoreChange}.
 *
 */
@ParametersAreNonnullByDefault
public class DriveRestoreChangeResponse {

  private final DriveChangeId _changeId;
  private final int _version;
  private final String _purpose;

  /**
   * IDs for the change that has been created.
   *
   * @param changeId the changeId
   * @param version the entity version
   * @param purpose the optional purpose of the change
   */
  @JsonCreator
  DriveRestoreChangeResponse(
      @JsonProperty(value = "changeId", required = true) DriveChangeId changeId,
      @JsonProperty(value = "version", required = true) int version,
      @Nullable @JsonProperty(value = "purpose", required = false) String purpose) {
    // Jackson rejects input missing changeId or version. A missing purpose stays null. Only
    // changeId is null-checked when the constructor is called directly.
    _purpose = purpose;
    _changeId = Preconditions.checkNotNull(changeId);
    _version = version;
  }

  /**
   * Gets the change ID.
   *
   * @return the change ID
   */
  @Nonnull
  public DriveChangeId getChangeId() {
    return _changeId;
  }

  /**
   * Gets the version.
   *
   * @return the version
   */
  public int getVersion() {
    return _version;
  }

  /**
   * Gets the purpose.
   *
   * @return the purpose
   */
  @CheckForNull
  public String getPurpose() {
    // Null when the response carried no purpose.
    return _purpose;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("changeId", _changeId)
        .add("version", _version)
        .add("purpose", _purpose)
        .toString();
  }

}
