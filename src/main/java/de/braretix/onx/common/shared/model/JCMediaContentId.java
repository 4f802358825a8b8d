/*
 * Identifies a media item of one of three kinds (video link, album image or drive document) and
 * lets callers branch on the kind through a visitor with one overload per id class.
 * TO_ATTACHMENT_TYPE maps each kind to its attachment type. DEFAULT_ORDERING sorts ids by that
 * type, using the attachment type's own ordering.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.collect.Ordering;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.attachments.AttachmentType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public interface JCMediaContentId extends ItemId {

	@Nonnull
	<T> T accept(@Nonnull Visitor<T> visitor);

	@ParametersAreNonnullByDefault
	interface Visitor<T> {
		@Nonnull
		T visit(VideolinkId videolinkId);

		@Nonnull
		T visit(AlbumImageId albumImageId);

		@Nonnull
		T visit(DriveDocumentId driveDocumentId);
	}

	Visitor<AttachmentType> TO_ATTACHMENT_TYPE = new Visitor<AttachmentType>() {
		@Override
		public AttachmentType visit(VideolinkId videolinkId) {
			return AttachmentType.VIDEO;
		}

		@Override
		public AttachmentType visit(AlbumImageId albumImageId) {
			return AttachmentType.PHOTO;
		}

		@Override
		public AttachmentType visit(DriveDocumentId driveDocumentId) {
			return AttachmentType.DRIVE_DOCUMENT;
		}
	};

	/**
	 * Ids of the same kind compare as equal under this ordering, so a stable sort keeps their
	 * input order.
	 */
	Ordering<JCMediaContentId> DEFAULT_ORDERING = AttachmentType.DEFAULT_ORDERING.onResultOf(id -> id.accept(TO_ATTACHMENT_TYPE));

}
