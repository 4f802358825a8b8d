package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The area holding all overlay notifications shown at a time.
 */
@ParametersAreNonnullByDefault
public interface OverlayNotifcationListView extends IsWidget {

    void addNotification(OverlayNotificationView notification);

    /**
     * @return false if the notification was not shown in this list
     */
    boolean removeNotification(OverlayNotificationView notification);
}
