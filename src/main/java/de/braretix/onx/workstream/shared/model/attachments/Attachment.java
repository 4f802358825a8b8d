/*
 * The common contract for anything attached to a workstream message. Each attachment is visited
 * through accept, reports an optional id, like and comment counts, and a fixed AttachmentType. The
 * constants let collections of attachments be sorted by type.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface Attachment extends Serializable
{
	/**
	 * Tolerates a null attachment by mapping it to a null type instead of calling getType.
	 */
	public static final Function<Attachment, AttachmentType> GET_TYPE = new Function<Attachment, AttachmentType>()
	{
		@Override
		public AttachmentType apply(final Attachment input)
		{
			return input != null ? input.getType() : null;
		}
	};

	/**
	 * Compares attachments by the declaration order of their AttachmentType, so a PHOTO sorts
	 * before a LINK and a LINK before a POLL.
	 */
	public static final Ordering<Attachment> DEFAULT_ORDERING = AttachmentType.DEFAULT_ORDERING
		.onResultOf(GET_TYPE);

	@Nonnull
	<T> T accept(@Nonnull AttachmentVisitor<T> visitor);

	@CheckForNull
	ItemId getId();

	int getLikeCount();

	int getCommentCount();

	@Nonnull
	AttachmentType getType();
}
