package de.braretix.onx.common.presentation.client.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityOptionsView;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.container.presentation.client.ui.EntityEditHandler;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Fills the options view of an entity page from what the current user may do with the entity: an
 * edit option leading to the first edit tab the user may modify, a members option if the user may
 * modify the members, and the version shown. Without any option and version the view is hidden.
 */
@ParametersAreNonnullByDefault
public class EntityOptionsPresenter {

	private static final List<TabNameForConfiguration> EDIT_TABS = ImmutableList.of(
			TabNameForConfiguration.SETTINGS, TabNameForConfiguration.PRIVACY, TabNameForConfiguration.IMAGE);

	private final ClientFactory _clientFactory;

	private final EntityOptionsView _view;

	public EntityOptionsPresenter(final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
		_view = clientFactory.entityFactory().getEntityOptionsView();
	}

	@Nonnull
	public EntityOptionsView getView() {
		return _view;
	}

	/**
	 * Replaces the options shown by those of the entity.
	 *
	 * @param version the version of the entity shown, null if the user may not see it
	 */
	public void showOptionsForEntity(final EntityDetailsPublicData entity, @Nullable final EntityVersionClientModel version) {
		_view.clear();
		final ImmutableSet<Action> may = entity.getMay();
		boolean hasOptions = false;

		// The settings, privacy and image tabs are reached by one edit option, in this order.
		for (final TabNameForConfiguration tab : EDIT_TABS) {
			if (may.contains(Actions.entityModifyTab(tab))) {
				_view.addOption(_clientFactory.localizedMessages().basicConstants().edit(), token(entity, tab));
				hasOptions = true;
				break;
			}
		}
		if (may.contains(Actions.entityModifyTab(TabNameForConfiguration.MEMBERS))) {
			_view.addOption(I18nMediator.getEntityConstantsByEntityType(entity.getType()).members(),
					token(entity, TabNameForConfiguration.MEMBERS));
			hasOptions = true;
		}

		if (version != null) {
			_view.setVersion(version.getVersionString());
		}
		_view.setVisible(hasOptions || version != null);
	}

	@Nonnull
	private String token(final EntityDetailsPublicData entity, final TabNameForConfiguration tab) {
		// Both enums name the tabs alike, e.g. SETTINGS.
		final EditEntityHistoryTokenTabName tabName = EditEntityHistoryTokenTabName.valueOf(tab.name());
		return EntityEditHandler.token(_clientFactory.historyManager(), entity.getId(), entity.getApp(), tabName);
	}
}
