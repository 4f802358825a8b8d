/*
 * API form of an image attached to a posting. The constructor sends the image id, routed through
 * ObjectUtil.checkNotNull, together with the caller's download URL and the IMAGE kind to the
 * WorkstreamAttachment base. It copies the title and the like and comment counts from the
 * ImageAttachment, so later count changes on the source are not reflected here.
 */
package de.braretix.connect.api.workstream.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class WorkstreamImageAttachment extends WorkstreamAttachment {

    private final String _title;
    private final String _downloadUrlPattern;
    private final int _likeCount;
    private final int _commentCount;


    /**
     * The base URL is the download URL of the image rendition; the pattern lets the client ask for
     * other sizes of the same image.
     */
    public WorkstreamImageAttachment(@Nonnull ImageAttachment attachment, @Nonnull String downloadUrl,
            @Nonnull String downloadUrlPattern) {
        super(ObjectUtil.checkNotNull(attachment.getId()), downloadUrl, AttachmentType.IMAGE);
        this._title = attachment.getTitle();
        this._downloadUrlPattern = downloadUrlPattern;
        this._likeCount = attachment.getLikeCount();
        this._commentCount = attachment.getCommentCount();
    }


    /**
     * May be null, since the title is copied unchanged from the source attachment.
     */
    @CheckForNull
    public String getTitle() {
        return _title;
    }


    @Nonnull
    public String getDownloadUrlPattern() {
        return _downloadUrlPattern;
    }


    public int getLikeCount() {
        return _likeCount;
    }


    public int getCommentCount() {
        return _commentCount;
    }

}
