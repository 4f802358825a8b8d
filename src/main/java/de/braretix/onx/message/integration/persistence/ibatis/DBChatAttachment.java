/*
 * Holds one stored chat attachment as a mutable bean: the link to its message, the document and
 * document version it refers to, file metadata, an attachment type, optional image dimensions and
 * a creation time. Instances start empty through the protected constructor and are filled field by
 * field via setters. Each getter returns exactly what was last set, with no defaults or
 * conversion. The getters marked @Nonnull keep that promise only once their setter has run.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.model.ChatAttachmentType;
import de.braretix.onx.message.shared.model.ChatAttachmentId;
import de.braretix.onx.message.shared.model.ChatMessageId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBChatAttachment {
    private ChatAttachmentId _id;
    private ChatMessageId _messageId;
    private String _documentId;
    private String _documentVersionId;
    private String _filename;
    private long _size;
    private String _contentType;
    private String _version;
    private ChatAttachmentType _attachmentType;
    private Integer _imageWidth;
    private Integer _imageHeight;
    /**
     * Joda DateTime is immutable, so storing and returning it directly lets no caller change this
     * bean's date.
     */
    private DateTime _createDate;

    /**
     * The only constructor takes no arguments, so every field begins null, or 0 for the size,
     * until a setter assigns it.
     */
    @Deprecated
    protected DBChatAttachment() {}

    @Nonnull
    public ChatAttachmentId getId() {
        return _id;
    }

    public void setId(final ChatAttachmentId id) {
        _id = id;
    }

    @Nonnull
    public ChatMessageId getMessageId() {
        return _messageId;
    }

    public void setMessageId(final ChatMessageId messageId) {
        _messageId = messageId;
    }

    @Nonnull
    public String getDocumentId() {
        return _documentId;
    }

    public void setDocumentId(final String documentId) {
        _documentId = documentId;
    }

    @Nonnull
    public String getDocumentVersionId() {
        return _documentVersionId;
    }

    public void setDocumentVersionId(final String documentVersionId) {
        _documentVersionId = documentVersionId;
    }

    @Nonnull
    public String getFilename() {
        return _filename;
    }

    public void setFilename(final String filename) {
        _filename = filename;
    }

    /**
     * The size is a primitive long, so an attachment whose size was never set reports 0 rather
     * than null.
     */
    public long getSize() {
        return _size;
    }

    public void setSize(final long size) {
        _size = size;
    }

    @Nonnull
    public String getContentType() {
        return _contentType;
    }

    public void setContentType(final String contentType) {
        _contentType = contentType;
    }

    @Nonnull
    public String getVersion() {
        return _version;
    }

    public void setVersion(final String version) {
        _version = version;
    }

    @Nonnull
    public ChatAttachmentType getAttachmentType() {
        return _attachmentType;
    }

    public void setAttachmentType(final ChatAttachmentType attachmentType) {
        _attachmentType = attachmentType;
    }

    /**
     * Width and height are boxed Integers and the only nullable properties here; callers must
     * handle null rather than expect a 0 default.
     */
    @CheckForNull
    public Integer getImageWidth() {
        return _imageWidth;
    }

    public void setImageWidth(final @Nullable Integer imageWidth) {
        _imageWidth = imageWidth;
    }

    @CheckForNull
    public Integer getImageHeight() {
        return _imageHeight;
    }

    public void setImageHeight(final @Nullable Integer imageHeight) {
        _imageHeight = imageHeight;
    }

    @Nonnull
    public DateTime getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final DateTime createDate) {
        _createDate = createDate;
    }

    /**
     * Lists all twelve fields by their raw values, so any field never set appears as null in the
     * output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("messageId", _messageId).add("documentId", _documentId)
          .add("documentVersionId", _documentVersionId).add("filename", _filename).add("size", _size).add("contentType", _contentType)
          .add("version", _version).add("attachmentType", _attachmentType).add("imageWidth", _imageWidth).add("imageHeight", _imageHeight)
          .add("createDate", _createDate).toString();
    }

}
