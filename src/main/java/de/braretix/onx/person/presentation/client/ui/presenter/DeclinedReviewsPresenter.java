/*
 * Fills a ReviewsView for a review that was declined. Which optional rows appear depends on the
 * ClientEntityConfig of the reviewed entity's type. Header, entity, reviewers and the decline
 * message are always shown. Actions to open the entity type and to remove the message are switched
 * on at the end. Setup and the _view field come from ReviewsPresenter.
 */
package de.braretix.onx.person.presentation.client.ui.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;

import javax.annotation.Nonnull;

/**
 * {@link DeclinedReviewsPresenter} displays information about a declined review.
 */
public class DeclinedReviewsPresenter extends ReviewsPresenter {
    private static final EntityVersionConstants I18N_ENTITY_VERSION_CONSTANTS = I18nMediator.ENTITY_VERSION_CONSTANTS;

    public DeclinedReviewsPresenter(@Nonnull final EntityVersionClientFactory entityVersionClientFactory,
            @Nonnull final DateFormatter dateFormatter, @Nonnull final EntityVersionReviewData reviewData,
            @Nonnull final ReviewsView.PopupClosedCallback callback) {
        // Passes every argument unchanged to ReviewsPresenter, which holds the view and the
        // factory.
        super(entityVersionClientFactory, dateFormatter, reviewData, callback);
    }

    @Override
    protected void updateView(final EntityVersionReviewData reviewData) {
        // The type of the reviewed entity picks the config, so entities of different types can
        // show different rows for the same kind of review.
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(reviewData.getToReview()
                .getType());
        _view.setHeader(I18N_ENTITY_VERSION_CONSTANTS.declinedReview());

        _view.addEntity(reviewData.getToReview());
        _view.addReviewersRow(reviewData);

        // Each of the four optional rows is added only when its visibility option reports
        // isVisibleOption(), and the rows keep this order. A config with all four hidden leaves
        // just entity, reviewers and decline message.
        if (config.getReleaseActivationDateVisibility().isVisibleOption()) {
            _view.addReleaseDate(reviewData.getReleaseDate(), false);
        }

        if (config.getReleaseExpirationDateVisibility().isVisibleOption()) {
            _view.addExpirationDate(reviewData.getExpirationDate(), false);
        }

        if (config.getReleaseChangeMessageVisibility().isVisibleOption()) {
            _view.addChangeMessage(reviewData.getChangeMessage());
        }

        if (config.getReleaseCommentForReviewerVisibility().isVisibleOption()) {
            _view.addCommentForReviewers(reviewData.getCommentForReviewer());
        }

        // Unlike the optional rows, the decline message is set without any config check;
        // PublishedReviewsPresenter has no such step.
        _view.setDeclineMessage(reviewData.getDeclineMessage(), false);

        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(reviewData.getToReview()
                .getType());

        // The button label joins the generic open-entity-type text with the entity name from the
        // constants for that entity's type.
        _view.activateOpenEntityTypeAction(I18N_ENTITY_VERSION_CONSTANTS.openEntityType(entityConstants
                .entity(reviewData
                        .getToReview()
                        .getType())));

        _view.activateRemoveMessageAction();
    }
}
