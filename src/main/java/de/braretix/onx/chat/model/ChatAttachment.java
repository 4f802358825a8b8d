/*
 * Describes a document attached to a chat: document and version ids, file name, size, content
 * type, version string, attachment type, and optional image width and height. All fields are final
 * and set once in the constructor. The only derived value is whether the content type marks an
 * image.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatAttachment {

  private final String _documentId;
  private final String _documentVersionId;
  private final String _filename;
  private final long _size;
  private final String _contentType;
  private final String _version;
  private final ChatAttachmentType _attachmentType;
  private final Integer _imageWidth;
  private final Integer _imageHeight;

  public ChatAttachment(final String documentId,
                        final String documentVersionId,
                        final String filename,
                        final long size,
                        final String contentType,
                        final String version,
                        final ChatAttachmentType attachmentType,
                        @Nullable final Integer imageWidth,
                        @Nullable final Integer imageHeight) {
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

  public long getSize() {
    return _size;
  }

  @Nonnull
  public String getContentType() {
    return _contentType;
  }

  public boolean isImageContentType() {
    // A null content type counts as not an image. Lower-casing first means "Image/PNG" matches,
    // while "application/pdf" and a value like "imagex" do not, because the slash is required.
    return _contentType == null ? false : _contentType.toLowerCase().startsWith("image/");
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

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("documentId", _documentId)
                      .add("documentVersionId", _documentVersionId)
                      .add("filename", _filename)
                      .add("size", _size)
                      .add("contentType", _contentType)
                      .add("version", _version)
                      .add("attachmentType", _attachmentType)
                      .add("imageWidth", _imageWidth)
                      .add("imageHeight", _imageHeight)
                      .toString();
  }
}
