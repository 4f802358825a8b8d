package com.ellebex.toro.client.mediator;

import com.ellebex.toro.client.ui.FourOhFourWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;

/**
 * Handles the history tokens this client has no page for: it shows the "page not found" page and
 * accepts any parameters.
 */
enum NotFoundHistoryItemHandler implements HistoryItemHandler {
	INSTANCE;

	@Override
	public void createWidget(final ClientFactory clientFactory, final HistoryTokenState newTokenState,
			final WidgetCreatedCallback onCreation, final PageTitleCallback widgetTitleCallback) {
		onCreation.onWidgetCreated(new FourOhFourWidget(clientFactory));
	}

	@Override
	public String getParamTypes() {
		return "";
	}

	@Override
	public Object[] getDefaultParams() {
		return null;
	}
}
