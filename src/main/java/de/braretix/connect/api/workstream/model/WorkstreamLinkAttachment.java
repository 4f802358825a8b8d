/*
 * API form of a link attached to a posting, built from a LinkAttachment alone, with the like and
 * comment counts copied at construction.
 */
package de.braretix.connect.api.workstream.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Internal, external and mail-to links all become this one API type; the URL tells them apart.
 */
public class WorkstreamLinkAttachment extends WorkstreamAttachment {

    private final String _title;
    private final int _likeCount;
    private final int _commentCount;


    public WorkstreamLinkAttachment(@Nonnull LinkAttachment attachment) {
        // Unlike the image and document attachments, the URL is taken from the source attachment
        // rather than passed in by the caller.
        super(ObjectUtil.checkNotNull(attachment.getId()), attachment.getUrl(), AttachmentType.LINK);
        // The raw title is kept as stored and may be null.
        this._title = attachment.getRawTitle();
        this._likeCount = attachment.getLikeCount();
        this._commentCount = attachment.getCommentCount();
    }


    @CheckForNull
    public String getTitle() {
        return _title;
    }


    public int getLikeCount() {
        return _likeCount;
    }


    public int getCommentCount() {
        return _commentCount;
    }

}
