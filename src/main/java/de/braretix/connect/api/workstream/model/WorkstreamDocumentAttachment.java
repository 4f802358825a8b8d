/*
 * API form of a drive document attached to a posting, built from the DriveDocumentAttachment plus
 * the URLs and file extension the caller supplies. The attachment's id, routed through
 * ObjectUtil.checkNotNull, the document URL and the DOCUMENT kind go to the WorkstreamAttachment
 * base. Name, MIME type, size and like and comment counts are copied from the source at
 * construction, so later count changes on the source are not reflected here.
 */
package de.braretix.connect.api.workstream.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A drive document attached to a posting. The base URL is the download URL; the preview URL is set
 * only for documents of which a thumbnail can be rendered.
 */
public class WorkstreamDocumentAttachment extends WorkstreamAttachment {

    private final String _name;
    private final String _mimeType;
    private final long _fileSize;
    private final String _fileExtension;
    private final String _previewUrl;
    private final int _likeCount;
    private final int _commentCount;


    /**
     * The extension comes from the caller rather than from the source attachment, so nothing here
     * ties it to the name.
     */
    public WorkstreamDocumentAttachment(@Nonnull DriveDocumentAttachment attachment, @Nonnull String documentUrl,
            @Nullable String previewUrl, @Nonnull String fileExtension) {
        super(ObjectUtil.checkNotNull(attachment.getId()), documentUrl, AttachmentType.DOCUMENT);
        this._name = attachment.getName();
        this._mimeType = attachment.getMimeType();
        this._fileSize = attachment.getFileSize();
        this._fileExtension = fileExtension;
        this._previewUrl = previewUrl;
        this._likeCount = attachment.getLikeCount();
        this._commentCount = attachment.getCommentCount();
    }


    /**
     * For documents without a thumbnail: delegates with a null preview URL, so getPreviewUrl
     * returns null.
     */
    public WorkstreamDocumentAttachment(@Nonnull DriveDocumentAttachment attachment, @Nonnull String documentUrl,
            @Nonnull String fileExtension) {
        this(attachment, documentUrl, null, fileExtension);
    }


    @Nonnull
    public String getName() {
        return _name;
    }


    @CheckForNull
    public String getMimeType() {
        return _mimeType;
    }


    public long getFileSize() {
        return _fileSize;
    }


    @Nonnull
    public String getFileExtension() {
        return _fileExtension;
    }


    @CheckForNull
    public String getPreviewUrl() {
        return _previewUrl;
    }


    public int getLikeCount() {
        return _likeCount;
    }


    public int getCommentCount() {
        return _commentCount;
    }

}
