package de.braretix.onx.drive.business.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Result Object of calls to dfs upload.
 *
 */
public class DriveUploadResultModel {

  /**
   * Only the id is typed. The owner id and both version fields are kept as the raw strings
   * received.
   */
  private final DriveDocumentId _id;
  private final String _name;
  private final String _ownerId;
  private final DateTime _lastModified;
  private final String _versionId;
  private final String _version;
  /**
   * Size in bytes as reported by the upload response.
   */
  private final long _size;
  private final String _extension;
  private final String _mimeType;

  /**
   * Creates a new upload result.
   *
   * @param id the id of the uploaded file
   * @param name the filename saved as
   * @param ownerId the owner of the document
   * @param lastModified the last modified time of the file
   * @param versionId the versionId
   * @param version the version of the document
   * @param size the size of the uploaded document in bytes
   * @param extension the extension of the file
   * @param mimetype the mimetype of the file
   */
  @JsonCreator
  @JsonIgnoreProperties(ignoreUnknown = true)
  @ParametersAreNonnullByDefault
  public DriveUploadResultModel(
      @JsonProperty("id") String id,
      @JsonProperty("name") String name,
      @JsonProperty("ownerId") String ownerId,
      @JsonProperty("lastModified") DateTime lastModified,
      @JsonProperty("versionId") String versionId,
      @JsonProperty("version") String version,
      @JsonProperty("size") long size,
      @JsonProperty("extension") String extension,
      @JsonProperty("mimeType") String mimetype) {
    // The raw id string is wrapped here during deserialization. Its handling is up to the
    // DriveDocumentId constructor.
    _id = new DriveDocumentId(id);
    _name = name;
    _ownerId = ownerId;
    // No field is checked. Under default Jackson settings, a missing property arrives as null, or
    // as 0 for size, despite the @Nonnull getters.
    _lastModified = lastModified;
    _versionId = versionId;
    _version = version;
    _size = size;
    _extension = extension;
    _mimeType = mimetype;
  }

  @Nonnull
  public final DriveDocumentId getId() {
    return _id;
  }

  @Nonnull
  public final String getName() {
    return _name;
  }

  @Nonnull
  public final String getOwnerId() {
    return _ownerId;
  }

  @Nonnull
  public final DateTime getLastModified() {
    return _lastModified;
  }

  @Nonnull
  public final String getVersionId() {
    return _versionId;
  }

  @Nonnull
  public final String getVersion() {
    return _version;
  }

  public final long getSize() {
    return _size;
  }

  @Nonnull
  public final String getExtension() {
    return _extension;
  }

  @Nonnull
  public final String getMimeType() {
    return _mimeType;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", _id)
        .add("name", _name)
        .add("ownerId", _ownerId)
        .add("lastModified", _lastModified)
        .add("versionId", _versionId)
        .add("version", _version)
        .add("size", _size)
        .add("extension", _extension)
        .add("mimeType", _mimeType)
        .toString();
  }

}
