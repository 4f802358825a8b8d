/*
 * Icon reference of an app, made of an optional Drive document id and a required default URL, both
 * read from JSON.
 */
package de.braretix.onx.app.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

import org.jspecify.annotations.Nullable;

public class AppIconDto {
  private final @Nullable DriveDocumentId _documentId;

  private final String _defaultUrl;

  @JsonCreator
  public AppIconDto(@JsonProperty("documentId") final @Nullable String documentId,
      @JsonProperty(value = "defaultUrl", required = true) final String defaultUrl) {
    // documentId may be absent from the JSON. The field is declared @Nullable, so callers of
    // getDocumentId must handle a null result.
    _documentId = DriveDocumentId.fromString(documentId);
    _defaultUrl = defaultUrl;
  }

  public String getDefaultUrl() {
    return _defaultUrl;
  }

  public @Nullable DriveDocumentId getDocumentId() {
    return _documentId;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("documentId", _documentId)
        .add("defaultUrl", _defaultUrl).toString();
  }
}
