/*
 * Fills a ReviewsView for a published review. It follows the same steps as
 * DeclinedReviewsPresenter but uses its own header and shows no decline message. Header, entity
 * and reviewers always appear. The four optional date and message rows depend on the
 * ClientEntityConfig of the reviewed entity's type. The open-entity-type and remove-message
 * actions are then turned on.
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

public class PublishedReviewsPresenter
extends ReviewsPresenter {
    private static final EntityVersionConstants I18N_ENTITY_VERSION_CONSTANTS = I18nMediator.ENTITY_VERSION_CONSTANTS;

    public PublishedReviewsPresenter(@Nonnull final EntityVersionClientFactory entityVersionClientFactory,
            @Nonnull final DateFormatter dateFormatter, @Nonnull final EntityVersionReviewData reviewData,
            @Nonnull final ReviewsView.PopupClosedCallback callback) {
        // All arguments go straight to ReviewsPresenter, which sets up the _view used below.
        super(entityVersionClientFactory, dateFormatter, reviewData, callback);
    }

    @Override
    protected void updateView(final EntityVersionReviewData reviewData) {
        // The config is looked up from the type of the entity under review, so each entity type
        // controls its own optional rows.
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(reviewData.getToReview()
                .getType());
        // The header text comes from the pubishedReview constant; this header is what tells the
        // published view apart from the declined one.
        _view.setHeader(I18N_ENTITY_VERSION_CONSTANTS.pubishedReview());

        _view.addEntity(reviewData.getToReview());
        _view.addReviewersRow(reviewData);

        // The four checks run in a fixed order, and that order decides the row order. Each row is
        // added only when its visibility option reports isVisibleOption().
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

        // Constants are chosen per entity type so the action label names the right kind of entity.
        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(reviewData.getToReview()
                .getType());

        _view.activateOpenEntityTypeAction(I18N_ENTITY_VERSION_CONSTANTS.openEntityType(entityConstants
                .entity(reviewData
                        .getToReview()
                        .getType())));

        // As in the declined case, the view offers removal of this review message once the content
        // is filled in.
        _view.activateRemoveMessageAction();
    }
}
