package de.braretix.onx.menu.presentation.client;

import de.braretix.onx.menu.presentation.client.ui.MyEntityDraftsMenuView;
import de.braretix.onx.menu.presentation.shared.MenuRemoteServiceAsync;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Supplies the menu's remote service and the "my drafts" menu entry.
 */
@ParametersAreNonnullByDefault
public interface MenuClientFactory {

	/**
	 * @param autoHide hide the entry while the user has no drafts
	 */
	@Nonnull
	MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter myDraftsMenuPresenter(boolean autoHide,
			ExpandStatus expandStatus, boolean hasChildren);

	@Nonnull
	MyEntityDraftsMenuView myDraftsMenuView(MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter presenter, String label,
			ExpandStatus expandStatus, boolean hasChildren);

	@Nonnull
	MenuRemoteServiceAsync remoteService();
}
