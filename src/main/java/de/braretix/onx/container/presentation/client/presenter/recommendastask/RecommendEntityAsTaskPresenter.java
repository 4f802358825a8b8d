/*
 * Builds the recommend-as-task dialog and wires its handlers together around one mutable receiver
 * list and one model cache. The person search, the entity search and the pager's remove action all
 * change the receiver list, and each change ends in a pager refresh. The pager pulls pages through
 * PagerDataFetcher, which requests from the server only models that are not cached. The submit
 * handler reads the same list at submit time. show() must be called to display the dialog once it
 * is built.
 */
package de.braretix.onx.container.presentation.client.presenter.recommendastask;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.input.ValueInput;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.client.EntityRecommendationClientFactory;
import de.braretix.onx.container.presentation.client.ui.recommendastask.EditablePager;
import de.braretix.onx.container.presentation.client.ui.recommendastask.RecommendEntityAsTaskView;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RecommendEntityAsTaskPresenter implements
														RecommendEntityAsTaskView.Presenter {
	@ParametersAreNonnullByDefault
	private final class PagerDataFetcher implements
																EditablePager.PagerDataProvider<EntityRecommendationPersonModel> {
		private final EntityId _entityId;

		private PagerDataFetcher(final EntityId entityId) {
			_entityId = entityId;
		}

		@Override
		public void getPage(final int offset, final int length,
						final EditablePager.PagerDataProviderCallback<EntityRecommendationPersonModel> cb) {
			// The end index is clamped to the list size, so the last page may be shorter. Example:
			// 13 receivers, offset 10, length 10 gives toIndex 13 and three entries.
			final int toIndex = Math.min(offset + length, _receivers.size());
			// The page ids are copied because subList is a view of the live list, which other
			// handlers can change while the request is in flight.
			final List<PersonId> currentPage = ImmutableList.copyOf(_receivers.subList(offset, toIndex));
			// Only page ids that have no cached model are requested from the server.
			final ImmutableSet<PersonId> modelsToFetch = FluentIterable.from(currentPage)
							.filter(Predicates.not(Predicates.in(_receiverModels.keySet()))).toSet();
			// Maps.filterKeys returns a live filtered view of the cache restricted to this page's
			// ids. That lets the callback combine cached and fetched models for the page.
			final Map<PersonId, EntityRecommendationPersonModel> modelsFromCache = Maps.filterKeys(
							_receiverModels, Predicates.in(currentPage));

			// The receiver list is copied so that order and total count stay as they were when the
			// page was requested, even if receivers change before the answer arrives.
			final AsyncCallback<ImmutableMap<PersonId, EntityRecommendationPersonModel>> callback = new PersonFetchCallback(
							modelsFromCache, cb, _view, _receiverModels, ImmutableList.copyOf(_receivers));

			// When every model is cached, the callback runs at once with an empty result, so the
			// pager is served in this call without a server round trip.
			if (modelsToFetch.isEmpty()) {
				callback.onSuccess(ImmutableMap.<PersonId, EntityRecommendationPersonModel> of());
			} else {
				_clientFactory.controller().getPersonsAndVisiblities(_entityId, modelsToFetch,
								callback);
			}
		}

		@Override
		public void itemRemoved(final EntityRecommendationPersonModel item) {
			// Only the id is removed; its model stays cached, so adding the person again needs no
			// new fetch.
			_receivers.remove(item.getPersonTeaserModel().getId());
		}

		@Override
		public IsWidget createLabel(final EntityRecommendationPersonModel item) {
			return _clientFactory.createRecommendPersonLabel(item, _i18n);
		}
	}

	/**
	 * Single receiver list shared by every handler built in the constructor; they all add to it or
	 * read it directly.
	 */
	final List<PersonId> _receivers = new ArrayList<PersonId>();
	/**
	 * Person models already loaded, by id; filled by PersonFetchCallback and read by
	 * PagerDataFetcher.
	 */
	final Map<PersonId, EntityRecommendationPersonModel> _receiverModels = new HashMap<PersonId, EntityRecommendationPersonModel>();

	private final RecommendEntityAsTaskView _view;
	private final EntityConstants _i18n;
	private final ValueInput<String> _title;
	private final ValueInput<String> _description;
	private final EntityRecommendationClientFactory _clientFactory;

	public RecommendEntityAsTaskPresenter(final EntityRecommendationClientFactory clientFactory,
					final EntityMemberClientFactory memberClientFactory, final EntityInfo entity,
					final EntityConstants i18n, final EntityMessages i18nMsg,
					final BasicConstants basicI18n,
					final ImmutableSet<EntityType> activeEntityTypes) {
		_clientFactory = clientFactory;
		_i18n = i18n;
		_view = _clientFactory
						.getRecommendAsTaskView(_i18n, basicI18n);
		_title = _view.addInputField(_i18n.recommendationTitleLabel(),
				i18nMsg.recommendationPrefilledTitle(entity.getName()));
		_description = _view.addTextarea(_i18n.recommendationDescriptionLabel());
		final ValueInput<Integer> dropdown = _view.addDropdown(_i18n.recommendPerson(),
						_i18n.recommendToMembersOfEntity());
		final ValueInput<PersonId> memberSearch = _view.addPersonSearchField();
		final ValueInput<EntityId> entitySearch = _view.addEntitySearchField(activeEntityTypes);
		// The pager gets its data from the receiver list through PagerDataFetcher, bound to this
		// entity's id.
		final EditablePager pager = _view.addPager(new PagerDataFetcher(entity.getId()));
		_view.addFooter(_i18n.recommend(), new RecommendationSubmitHandler(_view, _receivers, dropdown, entity.getId(),
										_title, _description, _i18n, clientFactory));
		// The dropdown is passed as the error target, so picking a person clears receiver errors
		// shown there.
		memberSearch.addChangeHandler(new PersonSelectHandler(dropdown, _receivers, pager));
		ReceiverTypeSelected receiverTypeSelected = new ReceiverTypeSelected(_view,
										memberClientFactory, _receivers, dropdown,
										memberSearch, entitySearch, pager);
		// This is called before the handler is attached to the dropdown, so the dialog starts with
		// the person search visible and focused.
		receiverTypeSelected.onSelect(0);
		dropdown.addChangeHandler(receiverTypeSelected);
	}

	@Override
	public void show() {
		_view.show();
		_title.setFocus(true);
	}
}
