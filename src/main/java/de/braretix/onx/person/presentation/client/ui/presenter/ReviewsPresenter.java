package de.braretix.onx.person.presentation.client.ui.presenter;

import com.google.gwt.user.client.History;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;
import de.braretix.onx.person.presentation.client.ui.ReviewsViewImpl;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the data of one review in a popup. Subclasses decide which rows and actions the popup
 * gets; opening the entity or removing the message closes the popup and tells the callback.
 */
@ParametersAreNonnullByDefault
public abstract class ReviewsPresenter implements ReviewsView.ReviewsViewPresenter {

    protected final EntityVersionClientFactory _entityVersionClientFactory;
    protected final ReviewsView _view;

    private final EntityVersionReviewData _reviewData;
    private final ReviewsView.PopupClosedCallback _callback;

    protected ReviewsPresenter(final EntityVersionClientFactory entityVersionClientFactory,
            final DateFormatter dateFormatter, final EntityVersionReviewData reviewData,
            final ReviewsView.PopupClosedCallback callback) {
        _entityVersionClientFactory = entityVersionClientFactory;
        _reviewData = reviewData;
        _callback = callback;
        _view = new ReviewsViewImpl(this, dateFormatter);
        updateView(reviewData);
    }

    /**
     * Fills the view with the rows and actions for the given review.
     */
    protected abstract void updateView(EntityVersionReviewData reviewData);

    public void show() {
        _view.show();
    }

    @Nonnull
    protected EntityVersionReviewData getReviewData() {
        return _reviewData;
    }

    @Override
    public void onOpenEntityType() {
        close(false);
        History.newItem(EntityOverviewHandler.token(_reviewData.getToReview().getId()));
    }

    @Override
    public void onRemoveMessage() {
        close(true);
    }

    @Override
    public void onClose() {
        close(false);
    }

    private void close(final boolean messageRemoved) {
        _view.hide();
        _callback.onPopupClosed(messageRemoved);
    }
}
