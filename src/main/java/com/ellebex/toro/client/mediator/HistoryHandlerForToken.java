/*
 * Maps each history token to the handler that builds its page, using double dispatch: create hands
 * an anonymous visitor to token.accept, and whichever visit method the token calls returns the
 * handler. Three token kinds get a shared INSTANCE handler. Three get a new handler object on each
 * call, and two of those receive the client factory held in the field. The remaining nineteen
 * kinds all get NotFoundHistoryItemHandler.INSTANCE.
 */
package com.ellebex.toro.client.mediator;

import de.braretix.onx.administration.presentation.client.ui.AdministrationHandler;
import de.braretix.onx.administration.presentation.client.ui.SuperAdminFunctionsHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.document.presentation.client.ui.LegacyMDLDocumentHandler;
import de.braretix.onx.drive.presentation.client.RedirectOldJustDrivePreviewLinkHandler;
import de.braretix.onx.wikieditor.presentation.client.WikiVersionsHandler;

/**
 * Implementations of HistoryItemHandler are registered here, with one visitor method per token
 * kind.
 */
final class HistoryHandlerForToken extends ValueOfMap<HistoryToken, HistoryItemHandler> {

	/**
	 * Kept only for the wiki versions and entity overview handlers, which are built with it; no
	 * other handler here receives it.
	 */
	private final ClientFactory _clientFactory;

	/**
	 * The factory is stored as given without a null check and passed on unchanged to the handlers
	 * built for wiki version and entity tokens.
	 */
	HistoryHandlerForToken(final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	/**
	 * The result is whatever token.accept returns from the visitor; each call builds a new
	 * stateless visitor that reaches _clientFactory through the enclosing instance.
	 */
	@Override
	protected HistoryItemHandler create(final HistoryToken token) {
		// Only the visit method the token dispatches to decides the handler. The token argument is
		// ignored and a shared INSTANCE is returned, so every token of one kind gets the same
		// handler object.
		return token.accept(new HistoryToken.Visitor<HistoryItemHandler>() {
			@Override
			public HistoryItemHandler visitSuperAdminFunctions(final HistoryToken historyToken) {
				// The shared singleton is returned, so all super admin tokens share one handler
				// object.
				return SuperAdminFunctionsHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitModifyDefaultEntityDesign(final HistoryToken historyToken) {
				// Tokens for modifying the default entity design go to the shared
				// AdministrationHandler, not to a handler of their own.
				return AdministrationHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitDrivePreview(final HistoryToken historyToken) {
				// Drive preview tokens are served by the shared redirect handler instead of a page
				// of this client.
				return RedirectOldJustDrivePreviewLinkHandler.INSTANCE;
			}
			@Override
			public HistoryItemHandler visitMdlDocument(final HistoryToken historyToken) {
				// A fresh handler is built on every call, and unlike the two below it gets no
				// client factory.
				return new LegacyMDLDocumentHandler();
			}

			@Override
			public HistoryItemHandler visitWikiEditorVersions(final HistoryToken historyToken) {
				// A new handler on each call, built with the stored factory.
				return new WikiVersionsHandler(_clientFactory);
			}

			@Override
			public HistoryItemHandler visitEntity(final HistoryToken historyToken) {
				// A new handler on each call, built with the stored factory like the wiki versions
				// case.
				return new EntityOverviewHandler(_clientFactory);
			}

			// The pages of the following tokens are not part of this client.

			@Override
			public HistoryItemHandler visitMyDraftEntities(final HistoryToken historyToken) {
				// To give one of these kinds a page, replace its not-found return with the new
				// handler.
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitHome(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitAllEntities(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitEntityVersionCompare(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitSurvey(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitConfigSurvey(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitProfile(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitStart(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitInfo(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitConfigEntity(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitSettings(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitFriends(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitWorkstreamItem(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitSearchText(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitMdlImage(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitMdlAlbum(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitAlbums(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitMdlVideos(final HistoryToken historyToken) {
				return NotFoundHistoryItemHandler.INSTANCE;
			}

			@Override
			public HistoryItemHandler visitMdlVideoLink(final HistoryToken historyToken) {
				// If the visitor interface gains another abstract visit method, this anonymous
				// class fails to compile until a matching method is added here.
				return NotFoundHistoryItemHandler.INSTANCE;
			}
		});
	}
}
