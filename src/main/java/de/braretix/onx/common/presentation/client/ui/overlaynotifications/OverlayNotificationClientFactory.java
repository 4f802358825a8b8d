/*
 * Supplies the overlay notification views and the list presenter. OverlayNotificationListPresenter
 * takes its list view from createOverlayNotificationListView once, and a new view from
 * createOverlayNotificationView for each notification it shows.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import de.braretix.onx.components.presentation.client.ui.WaitingListOverlayNotificationView;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface OverlayNotificationClientFactory {

    @Nonnull
    OverlayNotificationView createOverlayNotificationView(
            OverlayNotificationView.OverlayNotificationViewPresenter presenter);

    @Nonnull
    OverlayNotifcationListView createOverlayNotificationListView();

    @Nonnull
    OverlayNotificationListPresenter getOverlayNotificationListPresenter();

    @Nonnull
    WaitingListOverlayNotificationView createWaitingListOverlayNotificationView(
            WaitingListOverlayNotificationView.WaitingListOverlayNotificationViewPresenter presenter);
}
