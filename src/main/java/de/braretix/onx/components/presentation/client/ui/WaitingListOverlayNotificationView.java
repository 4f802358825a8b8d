package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Notification telling the user that they were put on the waiting list of an entity.
 */
@ParametersAreNonnullByDefault
public interface WaitingListOverlayNotificationView extends IsWidget {

    /**
     * Told when the user follows the link to the entity.
     */
    interface WaitingListOverlayNotificationViewPresenter {

        void entityClicked();
    }

    void renderEntityMessage(EntityInfo entityInfo);
}
