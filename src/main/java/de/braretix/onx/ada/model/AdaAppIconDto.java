/*
 * Describes an app icon read from JSON: an optional Drive document id and a required default URL,
 * both kept unchanged after construction.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

import org.jspecify.annotations.Nullable;

public class AdaAppIconDto {

    /**
     * Marked nullable because the documentId JSON field is optional, unlike defaultUrl, which the
     * mapper requires.
     */
    private final @Nullable DriveDocumentId _documentId;
    private final String _defaultUrl;

    @JsonCreator
    public AdaAppIconDto(final @JsonProperty("documentId") @Nullable String documentId,
            final @JsonProperty(value = "defaultUrl", required = true) String defaultUrl) {
        // The raw string, which is null when the field is absent, goes through
        // DriveDocumentId.fromString, and its result is stored as is.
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
        return MoreObjects.toStringHelper(this)
                .add("documentId", _documentId)
                .add("defaultUrl", _defaultUrl)
                .toString();
    }
}
