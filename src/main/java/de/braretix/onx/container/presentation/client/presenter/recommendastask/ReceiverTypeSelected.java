/*
 * Keeps the person search and the entity search in step with the receiver-type dropdown: value 0
 * shows the person search and value 1 shows the entity search. The constructor also registers a
 * handler on the entity search. Choosing an entity there loads that entity's member ids from the
 * server and adds them to the receiver list that the presenter and the other handlers share. The
 * pager page is then reloaded. A progress indicator is shown from the selection until the server
 * answers, and it is hidden on both success and failure.
 */
package de.braretix.onx.container.presentation.client.presenter.recommendastask;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ui.input.ValueChangeHandler;
import de.braretix.onx.common.presentation.client.ui.input.ValueInput;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.client.ui.recommendastask.EditablePager;
import de.braretix.onx.container.presentation.client.ui.recommendastask.RecommendEntityAsTaskView;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Switches between person search (0) and entity search (1). Picking an entity appends those of its
 * members not yet in the receivers.
 */
@ParametersAreNonnullByDefault
final class ReceiverTypeSelected implements ValueChangeHandler<Integer> {
	private final RecommendEntityAsTaskView _view;
	private final ValueInput<Integer> _dropdown;
	private final ValueInput<EntityId> _entitySearch;
	private final ValueInput<PersonId> _memberSearch;
	private final List<PersonId> _receivers;
	private final EntityMemberClientFactory _clientFactory;
	private final EditablePager _pager;
	
	ReceiverTypeSelected(final RecommendEntityAsTaskView view, final EntityMemberClientFactory clientFactory,
					final List<PersonId> receivers,final ValueInput<Integer> dropdown,
					final ValueInput<PersonId> memberSearch,final ValueInput<EntityId> entitySearch, final EditablePager pager) {
		_view = view;
		_clientFactory= clientFactory;
		_receivers= receivers;
		_dropdown = dropdown;
		_memberSearch = memberSearch;
		_entitySearch = entitySearch;
		// The handler is registered here, so this object starts listening to the entity search as
		// soon as it is built. It clears old receiver errors before the fetch starts.
		entitySearch.addChangeHandler(new ValueChangeHandler<EntityId>() {
			@Override
			public void onSelect(final EntityId selectedEntityId) {
				_dropdown.clearErrors();
				_view.clearErrors();
				_view.showProgressIndicator();
				fetchUsers(selectedEntityId);
			}
		});
		_pager= pager;
	}

	@Override
	public void onSelect(final Integer value) {
		_dropdown.clearErrors();
		// Exactly one search field is visible at a time, and it gets focus so the user can type
		// right away.
		switch (value.intValue()) {
			case 0:
				_memberSearch.setVisible(true);
				_entitySearch.setVisible(false);
				_memberSearch.setFocus(true);
			break;
			case 1:
				_entitySearch.setVisible(true);
				_memberSearch.setVisible(false);
				_entitySearch.setFocus(true);
			break;
			// Values other than 0 and 1 are only logged; the field visibility stays as it was.
			default:
				LoggingUtil
								.error(RecommendEntityAsTaskPresenter.class,
												"A value was selected that we don't handle. This is an error: " + value);
			break;
		}
	}

	/**
	 * Loads every member id of the entity and appends those not yet present to the shared receiver list.
	 */
	private void fetchUsers(final EntityId selectedEntityId) {
		_clientFactory.clientService().getAllEntityMemberIds(selectedEntityId, new AsyncCallback<ImmutableSet<PersonId>>() {
			@Override
			public void onFailure(final Throwable caught) {
				_view.hideProgressIndicator();
				_view.error(caught.getMessage());
			}

			@Override
			public void onSuccess(final ImmutableSet<PersonId> result) {
				_view.hideProgressIndicator();
				// Members already present are skipped, so picking the same entity twice, or one
				// that overlaps earlier picks, adds no duplicates. New ids are appended in the
				// server set's iteration order.
				for (final PersonId id : result) {
					if (!_receivers.contains(id)) {
						_receivers.add(id);
					}
				}
				// The pager asks PagerDataFetcher again, which fetches models only for ids it has
				// not cached yet.
				_pager.refreshPage();
			}
		});
	}
}
