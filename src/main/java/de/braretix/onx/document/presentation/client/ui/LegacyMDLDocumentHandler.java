/*
 * Resolves a legacy document link into a drive document preview. createWidget builds the old id
 * from the token's first long parameter and asks the redirect controller asynchronously where that
 * document lives now. A visitor pulls a DriveDocumentId out of the redirect target. A deep link
 * replaces the history entry with the preview link, while in-app navigation opens the preview and
 * keeps the link. Any other target yields a 404 widget.
 */
package de.braretix.onx.document.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.client.ui.FourOhFourWidget;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Optional;
import com.google.gwt.user.client.History;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.presentation.shared.model.RedirectTarget;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class LegacyMDLDocumentHandler implements HistoryItemHandler {

	@Override
	public void createWidget(
			final ClientFactory clientFactory,
			final HistoryTokenState currentHistoryState,
			final WidgetCreatedCallback callback,
			final PageTitleCallback titleCallback
	) {
		// The legacy id is "DOCUMENT," plus the first long parameter, so a token parameter of 42
		// gives "DOCUMENT,42"; this relies on getParamTypes declaring a single long.
		final String oldDocumentId = "DOCUMENT," + currentHistoryState.getTokenIdAndParams().longParam(0);
		clientFactory.commonClientFactory().redirectController().getRedirectinfo(
				oldDocumentId,
				new ErrorHandlingAsyncCallback<RedirectTarget>(clientFactory) {
					@Override
					public void handleSuccess(final RedirectTarget redirectTarget) {
						// The visitor yields a value only when the target is a DriveDocumentId;
						// every other ItemId falls to visitDefault and yields absent.
						final Optional<DriveDocumentId> driveDocumentId = redirectTarget.getTargetId().accept(new DefaultItemIdVisitor<
								Optional<DriveDocumentId>>() {
							@Override
							public Optional<DriveDocumentId> visitDefault(final ItemId itemId) {
								return Optional.absent();
							}

							@Override
							public Optional<DriveDocumentId> visit(final DriveDocumentId driveDocumentId) {
								return Optional.of(driveDocumentId);
							}
						});
						if (driveDocumentId.isPresent()) {
							final Optional<ItemId> documentParentId = redirectTarget.getParentId();
							/*
							 * we have a deep link, when there is no "previous" state - then we just replace this document link
							 * with a document preview link, otherwise we open the document preview and keep the link as it is.
							 */
							final boolean isDeepLink = currentHistoryState.getPreviousHistoryItem() == null;
							if (isDeepLink) {
								// The parent id is optional and is passed as null when the
								// redirect target has none.
								redirectToDocumentPreview(documentParentId.orNull(), driveDocumentId.get());
							} else {
								openDocumentPreview(documentParentId.orNull(), driveDocumentId.get());
							}
						} else {
							callback.onWidgetCreated(new FourOhFourWidget(clientFactory));
						}
					}
				});
	}

	private void redirectToDocumentPreview(@Nullable final ItemId documentParentId, final DriveDocumentId driveDocumentId) {
		final String previewLink = PreviewManager.getPreviewLink(driveDocumentId, documentParentId);
		// replaceItem swaps the current history entry instead of adding one, so the legacy link
		// does not stay in the browser history.
		History.replaceItem(previewLink);
	}

	private void openDocumentPreview(@Nullable final ItemId documentParentId, final DriveDocumentId driveDocumentId) {
		PreviewManager.openPreview(driveDocumentId, documentParentId);
	}

	@Override
	public String getParamTypes() {
		// "L" declares one long parameter, read in createWidget by longParam(0).
		return "L";
	}

	@Override
	public Object[] getDefaultParams() {
		return null;
	}

}
