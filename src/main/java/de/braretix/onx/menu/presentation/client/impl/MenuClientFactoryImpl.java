/*
 * Wires up the menu module's client-side objects. The constructor builds one asynchronous remote
 * service proxy bound to the "/menu" URL, and every caller of remoteService gets that same proxy.
 * Each call for a drafts-menu presenter or view builds a new object. The shared ClientFactory is
 * passed on to every drafts presenter.
 */
package de.braretix.onx.menu.presentation.client.impl;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.menu.presentation.client.MenuClientFactory;
import de.braretix.onx.menu.presentation.client.presenter.MyEntityDraftsMenuPresenterImpl;
import de.braretix.onx.menu.presentation.client.ui.MyEntityDraftsMenuIconLink;
import de.braretix.onx.menu.presentation.client.ui.MyEntityDraftsMenuView;
import de.braretix.onx.menu.presentation.shared.MenuRemoteService;
import de.braretix.onx.menu.presentation.shared.MenuRemoteServiceAsync;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;

public class MenuClientFactoryImpl implements MenuClientFactory {

	private final ClientFactory _factory;

	private final MenuRemoteServiceAsync _remoteService;

	public MenuClientFactoryImpl(@Nonnull final ClientFactory factory) {
		this._factory = factory;
		// Built once per factory, so all menu code that goes through this factory shares the same
		// proxy.
		this._remoteService = createRemoteService();
	}

	@Nonnull
	private static MenuRemoteServiceAsync createRemoteService() {
		MenuRemoteServiceAsync remoteService = GWT.create(MenuRemoteService.class);
		// Sets the URL the generated proxy sends its calls to, so menu calls go to the "/menu"
		// endpoint.
		UrlUtil.setRemoteServiceUrl(remoteService, "/menu");
		return remoteService;
	}

	@Override
	public MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter myDraftsMenuPresenter(final boolean autoHide,
	                                                                                final ExpandStatus expandStatus,
	                                                                                final boolean hasChildren) {
		// Nothing is cached: each call gives a fresh presenter that holds the shared client
		// factory.
		return new MyEntityDraftsMenuPresenterImpl(_factory, autoHide, expandStatus, hasChildren);
	}

	@Override
	public MyEntityDraftsMenuView myDraftsMenuView(final MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter presenter,
	                                               final String label,
	                                               final ExpandStatus expandStatus,
	                                               final boolean hasChildren) {
		return new MyEntityDraftsMenuIconLink(presenter, label, expandStatus, hasChildren);
	}

	@Override
	public MenuRemoteServiceAsync remoteService() {
		return _remoteService;
	}
}
