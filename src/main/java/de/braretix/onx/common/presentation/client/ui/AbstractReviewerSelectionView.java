package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the reviewer selectors of one review stage. Subclasses build the widget that selects the
 * person; it is placed in a panel that carries the stage as style, e.g. "review-stage-0".
 */
public abstract class AbstractReviewerSelectionView extends Composite implements ReviewerSelectionView {

	protected final Presenter _presenter;

	protected final ClientFactory _clientFactory;

	protected final EntityId _entityId;

	protected final int _reviewStage;

	/**
	 * Selected by {@link #resetToDefault()}; null means there is no default reviewer.
	 */
	@Nullable
	protected PersonTeaserModel _defaultSelection;

	protected AbstractReviewerSelectionView(@Nonnull final Presenter presenter,
			@Nonnull final ClientFactory clientFactory,
			@Nonnull final EntityId entityId,
			final int reviewStage) {
		_presenter = presenter;
		_clientFactory = clientFactory;
		_entityId = entityId;
		_reviewStage = reviewStage;

		final FlowPanel panel = new FlowPanel();
		panel.setStyleName("reviewer-selection");
		panel.addStyleName("review-stage-" + reviewStage);
		panel.add(createPersonSelector());
		initWidget(panel);
	}

	/**
	 * Sets the default reviewer and selects it.
	 */
	public void setDefaultSelection(@Nullable final PersonTeaserModel defaultSelection) {
		_defaultSelection = defaultSelection;
		resetToDefault();
	}

	/**
	 * Called once by the constructor, before the subclass' own fields are initialized.
	 */
	@Nonnull
	protected abstract Widget createPersonSelector();
}
