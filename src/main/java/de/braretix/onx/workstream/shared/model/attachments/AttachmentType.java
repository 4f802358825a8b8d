package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.collect.Ordering;

public enum AttachmentType
{
	/**
	 * Reordering these constants changes how attachments sort. A constant added at the end sorts
	 * after POLL.
	 */
	PHOTO, VIDEO, LINK, DRIVE_DOCUMENT, POLL;

	/**
	 * An {@link Ordering} that sorts {@link AttachmentType AttachmentTypes} in the declaration order of this enum.
	 */
	public static final Ordering<AttachmentType> DEFAULT_ORDERING = Ordering.natural();
}
