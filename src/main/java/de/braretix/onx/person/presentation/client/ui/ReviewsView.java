package de.braretix.onx.person.presentation.client.ui;

import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;

import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A popup showing the data of one review of an entity version: the entity, its reviewers, the
 * release data and the actions the user may take.
 */
@ParametersAreNonnullByDefault
public interface ReviewsView {

    /**
     * Told when the popup was closed.
     */
    interface PopupClosedCallback {

        /**
         * @param messageRemoved true if the user closed the popup by removing the review message
         */
        void onPopupClosed(boolean messageRemoved);
    }

    /**
     * Receives the actions of the view.
     */
    interface ReviewsViewPresenter {

        void onOpenEntityType();

        void onRemoveMessage();

        void onClose();
    }

    void setHeader(String header);

    void addEntity(EntityInfo entity);

    void addReviewersRow(EntityVersionReviewData reviewData);

    /**
     * @param editable whether the user may change the date
     */
    void addReleaseDate(@Nullable Date releaseDate, boolean editable);

    /**
     * @param editable whether the user may change the date
     */
    void addExpirationDate(@Nullable Date expirationDate, boolean editable);

    void addChangeMessage(@Nullable String changeMessage);

    void addCommentForReviewers(@Nullable String commentForReviewers);

    /**
     * @param editable whether the user may change the message
     */
    void setDeclineMessage(@Nullable String declineMessage, boolean editable);

    /**
     * Shows the action that opens the reviewed entity, labelled with the given text.
     */
    void activateOpenEntityTypeAction(String label);

    /**
     * Shows the action that removes the review message.
     */
    void activateRemoveMessageAction();

    void show();

    void hide();
}
