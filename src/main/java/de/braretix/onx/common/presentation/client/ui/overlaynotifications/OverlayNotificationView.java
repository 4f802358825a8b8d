package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

/**
 * One notification shown over the page; the widgets added to it are its content.
 */
public interface OverlayNotificationView extends IsWidget, HasWidgets.ForIsWidget {

    /**
     * Told when the user closes the notification.
     */
    interface OverlayNotificationViewPresenter {

        void closeNotification();
    }
}
