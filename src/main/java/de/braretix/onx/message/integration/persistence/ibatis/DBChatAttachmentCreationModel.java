/*
 * Carries the values needed to create an attachment record as an immutable object: every field is
 * final and set once in the constructor, and there are no setters. Unlike the stored attachment
 * bean, it has no attachment id, message id or creation date, so those must be supplied from
 * elsewhere when a record is written.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.model.ChatAttachmentType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBChatAttachmentCreationModel {
    private final String _documentId;
    private final String _documentVersionId;
    private final String _filename;
    private final long _size;
    private final String _contentType;
    private final String _version;
    private final ChatAttachmentType _attachmentType;
    private final Integer _imageWidth;
    private final Integer _imageHeight;

    /**
     * Stores every argument as given with no checks; the class-level annotation declares all
     * parameters non-null except the two image dimensions, which may be null.
     */
    public DBChatAttachmentCreationModel(final String documentId, final String documentVersionId, final String filename,
      final long size, final String contentType, final String version, final ChatAttachmentType attachmentType,
      final @Nullable Integer imageWidth, final @Nullable Integer imageHeight) {
        _documentId = documentId;
        _documentVersionId = documentVersionId;
        _filename = filename;
        _size = size;
        _contentType = contentType;
        _version = version;
        _attachmentType = attachmentType;
        _imageWidth = imageWidth;
        _imageHeight = imageHeight;
    }

    @Nonnull
    public String getDocumentId() {
        return _documentId;
    }

    @Nonnull
    public String getDocumentVersionId() {
        return _documentVersionId;
    }

    @Nonnull
    public String getFilename() {
        return _filename;
    }

    /**
     * Returns a primitive, so a value is always present; the constructor requires it, so there is
     * no unset state.
     */
    @Nonnull
    public long getSize() {
        return _size;
    }

    @Nonnull
    public String getContentType() {
        return _contentType;
    }

    @Nonnull
    public String getVersion() {
        return _version;
    }

    @Nonnull
    public ChatAttachmentType getAttachmentType() {
        return _attachmentType;
    }

    @CheckForNull
    public Integer getImageWidth() {
        return _imageWidth;
    }

    @CheckForNull
    public Integer getImageHeight() {
        return _imageHeight;
    }

    /**
     * Prints all nine stored values, including the nullable image dimensions, for logging.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("documentId", _documentId).add("documentVersionId", _documentVersionId)
          .add("filename", _filename).add("size", _size).add("contentType", _contentType).add("version", _version)
          .add("attachmentType", _attachmentType).add("imageWidth", _imageWidth).add("imageHeight", _imageHeight).toString();
    }
}
