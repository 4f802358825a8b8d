/*
 * Holds one attachment's data and metadata, each checked for null once at construction and then
 * only read. Equality, hashing and toString use the metadata alone and never read the byte source.
 */
package de.braretix.mail;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A file sent along with a mail. The content id (without angle brackets) lets the html part refer
 * to it as "cid:&lt;contentId&gt;". Two attachments are equal when content id, file name and
 * content type are equal.
 */
public abstract class EmailAttachment {

    private final ByteSource _attachmentData;

    private final String _fileName;

    private final String _contentType;

    private final String _contentId;

    /**
     * Protected so each subclass picks the content id; EmbeddedEmailAttachment, for one, passes a
     * fresh random id.
     */
    protected EmailAttachment(@Nonnull final ByteSource attachmentData, @Nonnull final String fileName,
            @Nonnull final String contentType, @Nonnull final String contentId) {
        // checkNotNull throws NullPointerException with the parameter name as message, so a bad
        // argument fails here rather than at send time.
        _attachmentData = Preconditions.checkNotNull(attachmentData, "attachmentData");
        _fileName = Preconditions.checkNotNull(fileName, "fileName");
        _contentType = Preconditions.checkNotNull(contentType, "contentType");
        _contentId = Preconditions.checkNotNull(contentId, "contentId");
    }

    @Nonnull
    public ByteSource getAttachmentData() {
        return _attachmentData;
    }

    @Nonnull
    public String getFileName() {
        return _fileName;
    }

    @Nonnull
    public String getContentType() {
        return _contentType;
    }

    @Nonnull
    public String getContentId() {
        return _contentId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes rather than using instanceof keeps attachments of two different
        // subclasses unequal even when all fields match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final EmailAttachment other = (EmailAttachment) obj;
        // The data is left out, so two attachments with different bytes but the same three names
        // count as equal.
        return _contentId.equals(other._contentId) && _fileName.equals(other._fileName)
                && _contentType.equals(other._contentType);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal attachments share a hash code as
        // hash-based sets require.
        return Objects.hash(_contentId, _fileName, _contentType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("contentId", _contentId).add("fileName", _fileName)
                .add("contentType", _contentType).toString();
    }
}
