package de.braretix.onx.common.presentation.client;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.History;

import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Links to and opens the preview of drive documents. The preview is shown by the drive script of
 * the page above the page of the history token; a token asks for it with the parameter
 * "previewDocumentId", e.g. "/drive/file/abc?previewDocumentId=abc".
 */
@ParametersAreNonnullByDefault
public final class PreviewManager {

	/**
	 * Parameter with the id of the document to preview.
	 */
	public static final String PREVIEW_PARAM = "previewDocumentId";

	/**
	 * Parameter with the id of the item the previewed document belongs to.
	 */
	public static final String PARENT_PARAM = "previewParentId";

	/**
	 * Token of the drive page of a file, followed by the document id.
	 */
	private static final String DRIVE_FILE_TOKEN = "/drive/file/";

	private static final String QUERY_SEPARATOR = "?";

	private PreviewManager() {
	}

	/**
	 * @return the token of the preview of the document above the page of its parent entity, or
	 *         above the drive page of the document if the parent is no entity
	 */
	@Nonnull
	public static String getPreviewLink(final DriveDocumentId documentId, @Nullable final ItemId parentId) {
		final String pageToken = parentId instanceof EntityId
				? EntityOverviewHandler.token((EntityId)parentId)
				: DRIVE_FILE_TOKEN + documentId.getId();
		return withPreview(pageToken, documentId, parentId);
	}

	/**
	 * @return the token of the current page with the preview of the document above it; a preview
	 *         already in the current token is replaced
	 */
	@Nonnull
	public static String getPreviewLinkForCurrentLocation(final DriveDocumentId documentId,
			@Nullable final EntityId parentId) {
		return withPreview(currentTokenWithoutPreview(), documentId, parentId);
	}

	/**
	 * Opens the preview of the document above the current page, without a new history entry.
	 */
	public static void openPreview(final DriveDocumentId documentId, @Nullable final ItemId parentId) {
		nativeOpenPreview(documentId.getId(), parentId != null ? parentId.asString() : null);
	}

	@Nonnull
	private static String withPreview(final String pageToken, final DriveDocumentId documentId,
			@Nullable final ItemId parentId) {
		final StringBuilder token = new StringBuilder(pageToken)
				.append(QUERY_SEPARATOR)
				.append(PREVIEW_PARAM)
				.append('=')
				.append(URL.encodeQueryString(documentId.getId()));
		if (parentId != null) {
			token.append('&').append(PARENT_PARAM).append('=').append(URL.encodeQueryString(parentId.asString()));
		}
		return token.toString();
	}

	@Nonnull
	private static String currentTokenWithoutPreview() {
		final String token = History.getToken();
		final int preview = token.indexOf(QUERY_SEPARATOR + PREVIEW_PARAM + "=");
		return preview < 0 ? token : token.substring(0, preview);
	}

	private static native void nativeOpenPreview(String documentId, String parentId) /*-{
		$wnd.de.braretix.onx.drive.openPreview(documentId, parentId);
	}-*/;
}
