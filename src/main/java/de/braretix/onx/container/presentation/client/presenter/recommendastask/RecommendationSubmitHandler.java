/*
 * Checks the dialog's title, description and receiver list when the user submits. If they pass, it
 * sends the recommendation to the server. Each failed check puts an error on its own input. On a
 * server failure the message is shown and the dialog stays open. On success the dialog is hidden.
 */
package de.braretix.onx.container.presentation.client.presenter.recommendastask;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ui.input.ValueInput;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.EntityRecommendationClientFactory;
import de.braretix.onx.container.presentation.client.ui.recommendastask.RecommendEntityAsTaskView;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
final class RecommendationSubmitHandler implements RecommendEntityAsTaskView.SubmitHandler {
	private final RecommendEntityAsTaskView _view;
	private final ValueInput<String> _title;
	private final ValueInput<String> _description;
	private final ValueInput<Integer> _receiverInput;

	private final List<PersonId> _receivers;
	private final EntityId _entityId;

	private final EntityConstants _i18n; 
	private final EntityRecommendationClientFactory _clientFactory;
	
	RecommendationSubmitHandler(final RecommendEntityAsTaskView view,
					final List<PersonId> receivers, final ValueInput<Integer> receiverInput,final EntityId entityId,
					final ValueInput<String> title, final ValueInput<String> description, final EntityConstants i18n,
					final EntityRecommendationClientFactory clientFactory) {
		_entityId = entityId;
		_i18n = i18n;
		_clientFactory= clientFactory;
		_view = view;
		_title = title;
		_description = description;
		_receiverInput = receiverInput;
		_receivers = receivers;
	}

	@Override
	public void onSubmit() {
		_view.clearErrors();
		// No check returns early, so the user sees every failing field at once, not just the first
		// one.
		boolean isInvalid = false;

		// A null value counts as empty, and text made only of whitespace fails the check after
		// trimming.
		final String title = Strings.nullToEmpty(_title.get()).trim();
		if (title.isEmpty()) {
			_title.error(_i18n.recommendationTitleMustNotBeEmpty());
			isInvalid = true;
		}

		final String description = Strings.nullToEmpty(_description.get()).trim();
		if (description.isEmpty()) {
			_description.error(_i18n.recommendationDescriptionMustNotBeEmpty());
			isInvalid = true;
		}

		// The list is read at submit time, so it reflects every add and remove made through the
		// search fields and the pager.
		if (_receivers.isEmpty()) {
			_receiverInput.error(_i18n.recommendationReceiverListMustNotBeEmty());
			isInvalid = true;
		}

		if (isInvalid) {
			return;
		}

		_view.showProgressIndicator();
		// The trimmed title and description are sent. The receivers are copied into a set, which
		// drops any duplicates and fixes the contents at the moment of sending.
		_clientFactory.controller().recommendEntityAsTask(_entityId, title, description, ImmutableSet.copyOf(_receivers),
						new AsyncCallback<Void>() {

							@Override
							public void onSuccess(final Void result) {
								// The view is hidden on success without a separate call to hide
								// the progress indicator.
								_view.hide();
							}

							@Override
							public void onFailure(final Throwable caught) {
								// The indicator is hidden so the user can fix the input and submit
								// again.
								_view.error(caught.getMessage());
								_view.hideProgressIndicator();
							}
						});
	}
}
