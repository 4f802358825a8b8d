/*
 * Turns a history token in the older JustDrive preview-link form into the current preview. It
 * reads a document id and a parent item id from the token. It then either replaces the history
 * entry with the current preview link, or restores the previous entry and opens the preview over
 * it. One shared instance serves as the history item handler.
 */
package de.braretix.onx.drive.presentation.client;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.History;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Handles old preview links from JustDrive and redirects them to the current preview.
 */
@ParametersAreNonnullByDefault
public final class RedirectOldJustDrivePreviewLinkHandler implements HistoryItemHandler
{
	public static final RedirectOldJustDrivePreviewLinkHandler INSTANCE = new RedirectOldJustDrivePreviewLinkHandler();

	private RedirectOldJustDrivePreviewLinkHandler()
	{
		// hidden: singleton definition
	}

	@Override
	public Object[] getDefaultParams()
	{
		return new Object[] { null, null, null };
	}

	/**
	 * The three characters describe three string parameters, matching the three null defaults
	 * above.
	 */
	@Override
	public String getParamTypes()
	{
		return "SSS";
	}

	@Override
	public void createWidget(final ClientFactory clientFactory,
			final HistoryTokenState state,
			final WidgetCreatedCallback callback,
			final PageTitleCallback titleCallback)
	{
		final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
		final DriveDocumentId documentId = new DriveDocumentId(tokenIdAndParams.stringParam(0));
		final ItemId parentId = ItemId.parse(tokenIdAndParams.getString(1));

		final String previousToken = state.getPreviousHistoryItem();
		// With no previous entry or no widget on screen there is nothing to return to, so the
		// entry itself is replaced by the current preview link.
		if (previousToken == null || clientFactory.historyManager().getCurrentWidget() == null)
		{
			final String previewLink = PreviewManager.getPreviewLink(
					documentId,
					parentId);
			History.replaceItem(previewLink);
		}
		else
		{
			// The change caused by restoring the previous token is skipped by the history manager,
			// so the page still on screen stays as it is. The preview is then opened in a deferred
			// command, after the history replacement has been handled.
			clientFactory.historyManager().ignoreNextHistoryChange();
			History.replaceItem(previousToken);
			Scheduler.get().scheduleDeferred(() -> PreviewManager
					.openPreview(documentId, parentId));
		}
	}

}
