package de.braretix.onx.chat.integration.persistence;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.chat.model.ChatAttachment;
import de.braretix.onx.chat.model.ResourceWithHeaders;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

@ParametersAreNonnullByDefault
public interface ChatAttachmentRepository {

	/**
	 * Stores an uploaded file for a conversation on behalf of the user in the auth context, and
	 * returns the stored attachment's metadata.
	 */
	@Nonnull
	public ChatAttachment persist(final ConversationId conversationId, final MultipartFile attachment,
			final AuthorizationCheckContextWithUserId authContext);

	/**
	 * Rolls back to the previous version of the binary file content.
	 *
	 * @return true on success. Note: Throws exceptions to the scene in case of failure.
	 */
	public boolean rollbackByDocumentId(final String documentId);

	/**
	 * Returns whether the document was deleted.
	 */
	public boolean deleteByDocumentId(String documentId, AuthorizationCheckContextWithUserId authContext);

	/**
	 * Returns only a URL to the thumbnail, not its content.
	 */
	@Nonnull
	public String getThumbnailDownloadUrl(String documentVersionId);

	@Nonnull
	public ResourceWithHeaders getByDocumentVersionId(final String documentVersionId);
}
