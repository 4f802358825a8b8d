/*
 * Maps stored workstream attachments to API attachment models. WorkstreamAttachmentConverter is an
 * AttachmentVisitor with one visit method per attachment kind, and each returns an Optional. The
 * Optional is empty when an image has a blank URL or when no access token can be made for a drive
 * document. The converter is an inner class and uses the factory's field-injected URL, document
 * and Thumbor services, so it only works when obtained from the Spring-managed factory bean.
 */
package de.braretix.connect.api.workstream.converter;

import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.base.Preconditions;

import de.braretix.connect.api.workstream.model.WorkstreamAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamDocumentAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamImageAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamLinkAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamPollAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamVideoAttachment;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.thumbor.business.ThumborService;
import de.braretix.onx.workstream.shared.model.attachments.AttachmentVisitor;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ExternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;
import de.braretix.onx.workstream.shared.model.attachments.InternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.MailToLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.PollAttachment;
import de.braretix.onx.workstream.shared.model.attachments.VideoLinkAttachment;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkstreamAttachmentConverterFactory {

	/**
	 * A new converter is created for each converter() call. It keeps no state of its own and reads
	 * only the outer factory's services.
	 */
	public final class WorkstreamAttachmentConverter implements AttachmentVisitor<Optional<? extends WorkstreamAttachment>> {


		@Override
		public Optional<? extends WorkstreamAttachment> visit(final ImageAttachment attachment) {
			final String attachmentUrl = attachment.getUrl();

			// An image with a blank URL is left out of the result instead of getting a download
			// link.
			if (StringUtil.isBlank(attachmentUrl)) {
				return Optional.empty();
			}
			// Both the concrete download URL and the URL pattern are built for the MDL_ALBUM_IMAGE
			// image type.
			final String downloadUrl = _urlService.getImageDownloadUrl(attachmentUrl, ImageType.MDL_ALBUM_IMAGE);
			final String downloadUrlPattern = _urlService.getImageDownloadUrlPattern(attachmentUrl, ImageType.MDL_ALBUM_IMAGE);
			return Optional.of(new WorkstreamImageAttachment(attachment, downloadUrl, downloadUrlPattern));
		}

		@Override
		public Optional<? extends WorkstreamAttachment> visit(final InternalLinkAttachment linkAttachment) {
			// The internal, external and mail-to link kinds each produce a
			// WorkstreamLinkAttachment, built from the source attachment.
			return Optional.of(new WorkstreamLinkAttachment(linkAttachment));
		}

		@Override
		public Optional<? extends WorkstreamAttachment> visit(final ExternalLinkAttachment linkAttachment) {
			return Optional.of(new WorkstreamLinkAttachment(linkAttachment));
		}

		@Override
		public Optional<? extends WorkstreamAttachment> visit(MailToLinkAttachment mailToLinkAttachment) {
			return Optional.of(new WorkstreamLinkAttachment(mailToLinkAttachment));
		}

		@Override
		public Optional<? extends WorkstreamAttachment> visit(final VideoLinkAttachment videoLinkAttachment) {
			return Optional.of(new WorkstreamVideoAttachment(videoLinkAttachment));
		}

		@Override
		public Optional<? extends WorkstreamAttachment> visit(final DriveDocumentAttachment attachment) {
			final DocumentAccessTokenId accessToken;
			// Throws NullPointerException when the attachment has no id, before any token is
			// requested.
			final DriveDocumentId documentId = Preconditions.checkNotNull(attachment.getId());
			accessToken = _documentService.createDocumentAccessToken(documentId);

			// Without an access token no download URL can be built, so the document is left out of
			// the result.
			if (accessToken == null) {
				return Optional.empty();
			}
			final String fileExtension;
			final String mimetype = attachment.getMimeType();
			// The extension comes from the document's filename, not from its MIME type.
			fileExtension = _documentService.getFileTypeByFileName(attachment.getName()).getExtension();

			// A preview URL is built only when a MIME type is present and Thumbor reports a
			// thumbnail for it. The download URL is then requested with true. Otherwise it is
			// requested with false and the attachment gets no preview URL.
			if (mimetype != null && _thumborService.thumbnailAvailable(mimetype)) {
				final String previewUrl = _urlService.getDocumentThumbnailUrl(documentId, accessToken);
				final String documentUrl = _urlService.getDocumentDownloadUrl(documentId, accessToken, true);
				return Optional.of(new WorkstreamDocumentAttachment(attachment, documentUrl, previewUrl, fileExtension));
			}
			final String documentUrl = _urlService.getDocumentDownloadUrl(documentId, accessToken, false);
			return Optional.of(new WorkstreamDocumentAttachment(attachment, documentUrl, fileExtension));
		}

		@Override
		public Optional<? extends WorkstreamAttachment> visit(@Nonnull final PollAttachment pollAttachment) {
			// Needs a logged-in user for the current thread. With no user, requireNonNull throws
			// NullPointerException, and the user's id, as a profile id, goes into the poll
			// attachment.
			final ProfileId currentUser = Objects.requireNonNull(SecurityUtils.getUserIdOrNull()).asProfileId();

			return Optional.of(new WorkstreamPollAttachment(pollAttachment, currentUser));
		}
	}

	/**
	 * Field injection fills these only on the Spring-managed instance. A factory made with new
	 * would hand out converters whose service fields are null.
	 */
	@Autowired
	private UrlService _urlService;

	@Autowired
	private DocumentService _documentService;

	@Autowired
	private ThumborService _thumborService;

	@Autowired
	private ProfileService _profileService;

	@Nonnull
	public WorkstreamAttachmentConverter converter() {
		return new WorkstreamAttachmentConverter();
	}

}
