/*
 * Wraps a Videolink as an Attachment together with its like and comment counts. Visitors dispatch
 * on it through accept, and the id is read from the wrapped videolink rather than stored
 * separately.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.base.MoreObjects;

import de.braretix.onx.videolink.shared.model.Videolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;

import javax.annotation.Nonnull;

public class VideoLinkAttachment implements Attachment {

	private static final long serialVersionUID = -7869604350298867667L;
	private Videolink _videolink;
	private int _commentCount;
	private int _likeCount;

	/**
	 * Leaves the videolink null and both counts zero.
	 */
	@Deprecated
	public VideoLinkAttachment() {
	}

	/**
	 * The argument order is likeCount before commentCount, which is the reverse of the field
	 * order.
	 */
	public VideoLinkAttachment(@Nonnull Videolink videolink, int likeCount, int commentCount) {
		_videolink = videolink;
		_likeCount = likeCount;
		_commentCount = commentCount;
	}

	@Override
	public <T> T accept(AttachmentVisitor<T> visitor) {
		// This is double dispatch: the static type of this selects the visitor overload for video
		// attachments.
		return visitor.visit(this);
	}

	@Nonnull
	public Videolink getVideolink() {
		return _videolink;
	}

	@Override
	public VideolinkId getId() {
		return _videolink.getId();
	}

	@Override
	public int getLikeCount() {
		return _likeCount;
	}

	@Override
	public int getCommentCount() {
		return _commentCount;
	}

	@Override
	public AttachmentType getType() {
		return AttachmentType.VIDEO;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("videolink", _videolink).add("likeCount", _likeCount).add("commentCount", _commentCount)
				.toString();
	}
}
