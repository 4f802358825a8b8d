/*
 * Turns a batch of fetched person models into one pager page and hands it to the pager callback.
 * Each fetched model is first merged into the shared model cache. The page list is then rebuilt in
 * receiver-snapshot order from the fetched models plus the page's already cached models. The total
 * count comes from that snapshot. Because the presenter calls onSuccess directly with an empty map
 * when nothing needs fetching, this class also serves cache-only pages.
 */
package de.braretix.onx.container.presentation.client.presenter.recommendastask;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.recommendastask.EditablePager;
import de.braretix.onx.container.presentation.client.ui.recommendastask.RecommendEntityAsTaskView;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Callback for fetching users.
 */
@ParametersAreNonnullByDefault
public final class PersonFetchCallback
						implements
							AsyncCallback<ImmutableMap<PersonId, EntityRecommendationPersonModel>> {
	private final RecommendEntityAsTaskView _view;
	private final EditablePager.PagerDataProviderCallback<EntityRecommendationPersonModel> _pagerCallback;

	private final ImmutableList<PersonId> _receivers;
	/**
	 * Shared cache that every successful fetch is merged into, so later pages can reuse these
	 * models without another server request.
	 */
	private final Map<PersonId, EntityRecommendationPersonModel> _receiverModelCache;
	/**
	 * Models for this page's ids that were already cached when the page was requested; they are
	 * put last, so they win over fetched models with the same id.
	 */
	private final Map<PersonId, EntityRecommendationPersonModel> _modelsFromCache;

	/**
	 * The receivers list is used for the total count and the item order, so it should be a snapshot
	 * taken when the page was requested.
	 */
	PersonFetchCallback(final Map<PersonId, EntityRecommendationPersonModel> modelsFromCache,
					final EditablePager.PagerDataProviderCallback<EntityRecommendationPersonModel> pagerCallback,
					final RecommendEntityAsTaskView view,
					final Map<PersonId, EntityRecommendationPersonModel> receiverModels,
					final ImmutableList<PersonId> receivers) {
		_modelsFromCache = modelsFromCache;
		_pagerCallback = pagerCallback;
		_view = view;
		_receiverModelCache = receiverModels;
		_receivers = receivers;
	}

	@Override
	public void onFailure(final Throwable caught) {
		// Only the error message is shown; the pager callback is not called, so the pager receives
		// no data for this request.
		_view.error(caught.getMessage());
	}

	@Override
	public void onSuccess(final ImmutableMap<PersonId, EntityRecommendationPersonModel> result) {
		// Merging into the shared cache comes first so a page requested later finds these ids and
		// does not fetch them again.
		_receiverModelCache.putAll(result);

		final Map<PersonId, EntityRecommendationPersonModel> pageData = new HashMap<PersonId, EntityRecommendationPersonModel>();
		pageData.putAll(result);
		pageData.putAll(_modelsFromCache);

		final ImmutableList.Builder<EntityRecommendationPersonModel> pagerDataBuilder = ImmutableList
						.builder();
		// Iterating the snapshot gives receiver order, and ids with no model here (those on other
		// pages) are skipped. Example: receivers [A,B,C], page [A,B] with A cached and B fetched
		// yields [A,B].
		for (final PersonId receiver : _receivers) {
			final EntityRecommendationPersonModel model = pageData.get(receiver);
			if (model != null) {
				pagerDataBuilder.add(model);
			}
		}
		final ImmutableList<EntityRecommendationPersonModel> pagerData = pagerDataBuilder.build();
		// The count is the whole receiver list, not the page size; in the example above it is 3,
		// which lets the pager show that more entries exist.
		final ListAndCount result2 = new ListAndCount(_receivers.size(), pagerData);
		_pagerCallback.onData(result2);
	}
}
