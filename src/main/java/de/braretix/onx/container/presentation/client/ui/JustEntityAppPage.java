package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The page of one entity. It holds one {@link JustEntityAppWidget}, built for the first entity and
 * afterwards only given the next entity, so the JavaScript entity app is not started again on every
 * navigation.
 */
@ParametersAreNonnullByDefault
public class JustEntityAppPage extends Composite {

	private final ClientFactory _clientFactory;
	private final SimplePanel _container = new SimplePanel();
	@Nullable
	private JustEntityAppWidget _appWidget;

	public JustEntityAppPage(final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
		_container.addStyleName("just-entity-app-page");
		initWidget(_container);
	}

	/**
	 * Shows the entity the user may see in full, on the given tab.
	 */
	public void setEntity(final EntityDetails entity, @Nullable final SelectedTab selectedTab,
			final PageTitleCallback pageTitleCallback) {
		if (_appWidget == null) {
			_appWidget = new JustEntityAppWidget(_clientFactory, entity, selectedTab, pageTitleCallback,
					tab -> selectTab(_appWidget.getCurrentEntity(), tab));
			_container.setWidget(_appWidget);
		} else {
			_appWidget.updateEntity(entity, selectedTab, pageTitleCallback, false);
		}
	}

	/**
	 * Shows only the public data of an entity the user may not see.
	 */
	public void setEntity(final EntityDetailsPublicData entity, final PageTitleCallback pageTitleCallback) {
		if (_appWidget == null) {
			_appWidget = new JustEntityAppWidget(_clientFactory, entity, pageTitleCallback);
			_container.setWidget(_appWidget);
		} else {
			_appWidget.updateEntity(entity);
		}
	}

	/**
	 * A tab chosen in the entity app becomes a history item, so the history handler shows it and the
	 * back button returns to the previous tab.
	 */
	private void selectTab(@Nonnull final EntityDetailsPublicData entity, @Nullable final String tabName) {
		final EntityTab tab = tabName != null ? EntityTabUtils.fromName(tabName) : null;
		History.newItem(tab != null ? EntityOverviewHandler.token(entity.getId(), tab)
				: EntityOverviewHandler.token(entity.getId()));
	}
}
