package com.ellebex.toro.client.mediator;

import de.braretix.onx.administration.presentation.client.ui.AdministrationHandler;
import de.braretix.onx.administration.presentation.client.ui.SuperAdminFunctionsHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.drive.presentation.client.RedirectOldJustDrivePreviewLinkHandler;

/**
 * Implementations of HistoryItemHandler are registered here, with one visitor method per token
 * kind.
 */
final class HistoryHandlerForToken extends ValueOfMap<HistoryToken, HistoryItemHandler> {

	private final ClientFactory _clientFactory;

	HistoryHandlerForToken(final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	@Override
	protected HistoryItemHandler create(final HistoryToken token) {
		// Only the visit method the token dispatches to decides the handler. The token argument is
		// ignored and a shared INSTANCE is returned, so every token of one kind gets the same
		// handler object.
		return token.accept(new HistoryToken.Visitor<HistoryItemHandler>() {
			@Override
			public HistoryItemHandler visitSuperAdminFunctions(final HistoryToken historyToken) {
				return SuperAdminFunctionsHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitModifyDefaultEntityDesign(final HistoryToken historyToken) {
				return AdministrationHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitDrivePreview(final HistoryToken historyToken) {
				return RedirectOldJustDrivePreviewLinkHandler.INSTANCE;
			}
		});
	}
}
