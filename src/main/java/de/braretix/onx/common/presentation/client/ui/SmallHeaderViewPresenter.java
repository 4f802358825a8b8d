package de.braretix.onx.common.presentation.client.ui;

import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.Nonnull;

/**
 * Presenter of the small header of a page; it creates the view, which the page fills and places
 * above its content.
 */
public class SmallHeaderViewPresenter {

	private final SmallHeaderView _view;

	public SmallHeaderViewPresenter(@Nonnull final ClientFactory clientFactory) {
		_view = new SmallHeaderViewImpl();
	}

	@Nonnull
	public SmallHeaderView getView() {
		return _view;
	}
}
