/*
 * Adapts a VideoLinkAttachment into the workstream attachment shape. The superclass receives the
 * attachment id, the video link's URL, and a type chosen by whether the link is internal. The
 * link's title, embed HTML, thumbnail URL and icon URL, plus the attachment's like and comment
 * counts, are copied into final fields once.
 */
package de.braretix.connect.api.workstream.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.attachments.VideoLinkAttachment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class WorkstreamVideoAttachment extends WorkstreamAttachment {

    private final String _title;
    private final String _embedHTML;
    private final String _thumbnailURL;
    private final String _iconUrl;
    private final int _likeCount;
    private final int _commentCount;


    public WorkstreamVideoAttachment(@Nonnull VideoLinkAttachment attachment) {
        // The id is cast to ItemId after ObjectUtil.checkNotNull. isInternalVideo true selects
        // INTERNAL_VIDEO, and false selects EXTERNAL_VIDEO. getVideolink is called again for each
        // value rather than held in a local.
        super(
            (ItemId) ObjectUtil.checkNotNull(attachment.getId()),
            attachment.getVideolink().getUrl(),
            attachment.getVideolink().isInternalVideo() ? AttachmentType.INTERNAL_VIDEO : AttachmentType.EXTERNAL_VIDEO);
        // These strings are copied from the video link without defaults, which is why their
        // getters are marked CheckForNull.
        this._title = attachment.getVideolink().getTitle();
        this._embedHTML = attachment.getVideolink().getEmbedHTML();
        this._thumbnailURL = attachment.getVideolink().getThumbnailURL();
        this._iconUrl = attachment.getVideolink().getIconUrl();
        this._likeCount = attachment.getLikeCount();
        this._commentCount = attachment.getCommentCount();
    }


    @CheckForNull
    public String getTitle() {
        return _title;
    }


    @CheckForNull
    public String getEmbedHTML() {
        return _embedHTML;
    }


    @CheckForNull
    public String getThumbnailURL() {
        return _thumbnailURL;
    }


    @CheckForNull
    public String getIconUrl() {
        return _iconUrl;
    }


    /**
     * Like and comment counts are values read at construction and do not follow later changes to
     * the attachment.
     */
    public int getLikeCount() {
        return _likeCount;
    }


    public int getCommentCount() {
        return _commentCount;
    }

}
