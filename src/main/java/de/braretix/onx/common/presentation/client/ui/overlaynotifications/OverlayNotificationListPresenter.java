package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Keeps the list of overlay notifications: each shown content gets a notification of its own,
 * which is removed from the list when the user closes it.
 */
@ParametersAreNonnullByDefault
public class OverlayNotificationListPresenter {

    private final OverlayNotificationClientFactory _clientFactory;

    private final OverlayNotifcationListView _view;

    public OverlayNotificationListPresenter(final OverlayNotificationClientFactory clientFactory) {
        _clientFactory = clientFactory;
        _view = clientFactory.createOverlayNotificationListView();
    }

    /**
     * The list to place on the page once; notifications appear in it.
     */
    @Nonnull
    public OverlayNotifcationListView getView() {
        return _view;
    }

    /**
     * Shows the content as a new notification at the end of the list.
     */
    @Nonnull
    public OverlayNotificationView showNotification(final IsWidget content) {
        final NotificationPresenter presenter = new NotificationPresenter();
        final OverlayNotificationView notification = _clientFactory.createOverlayNotificationView(presenter);
        presenter._notification = notification;
        notification.add(content);
        _view.addNotification(notification);
        return notification;
    }

    private final class NotificationPresenter implements OverlayNotificationView.OverlayNotificationViewPresenter {

        private OverlayNotificationView _notification;

        @Override
        public void closeNotification() {
            _view.removeNotification(_notification);
        }
    }
}
