/*
 * Builds the GWT widgets for overlay notifications and hands out one shared list presenter. The
 * constructor creates a single OverlayNotificationListPresenter and passes this factory to it, so
 * the presenter can ask the factory for list and notification views.
 * getOverlayNotificationListPresenter returns that same instance on every call, while every create
 * method builds a new view. A notification view is a panel with a close icon, and a click on the
 * icon is forwarded to that notification's own presenter. The list view is one flow panel that
 * notifications are appended to and removed from. Waiting-list notification views are built by
 * their own implementation class.
 */
package de.braretix.onx.common.presentation.client.ui.overlaynotifications;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.components.presentation.client.ui.WaitingListOverlayNotificationView;
import de.braretix.onx.components.presentation.client.ui.WaitingListOverlayNotificationViewImpl;

import java.util.Iterator;

public class OverlayNotificationClientFactoryImpl implements OverlayNotificationClientFactory {

    /**
     * The one list presenter per factory instance, fixed at construction.
     */
    private final OverlayNotificationListPresenter _presenter;

    public OverlayNotificationClientFactoryImpl() {
        // Passing this lets the presenter call back into the factory for the views it shows.
        _presenter = new OverlayNotificationListPresenter(this);
    }

    /**
     * Notification view made of an outer SimplePanel that wraps an inner FlowPanel; the close icon
     * is the inner panel's first child, so content added later appears after it.
     */
    private static final class FlowPanelOverlayNotification extends Composite implements OverlayNotificationView {
        private final SimplePanel _outerContainer = new SimplePanel();
        private final FlowPanel _innerContainer = new FlowPanel();
        private final JCIconOnlyAnchor _closeIcon = new JCIconOnlyAnchor();

        private final OverlayNotificationViewPresenter _notificationViewPresenter;

        private FlowPanelOverlayNotification(final OverlayNotificationViewPresenter notificationViewPresenter) {
            this._notificationViewPresenter = notificationViewPresenter;

            // initWidget comes first so the composite has an element; the "overlay-notification"
            // style added next therefore lands on the outer panel, and "inner" goes on the wrapped
            // panel.
            initWidget(_outerContainer);
            _outerContainer.setWidget(_innerContainer);
            addStyleName("overlay-notification");
            _innerContainer.addStyleName("inner");

            _closeIcon.setIcon(IconType.REMOVE);
            _innerContainer.add(_closeIcon);
            // The view does not remove itself on click; it only calls closeNotification and leaves
            // removal to the presenter.
            _closeIcon.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(final ClickEvent event) {
                    _notificationViewPresenter.closeNotification();
                }
            });
        }

        /**
         * Every HasWidgets method here delegates to the inner panel, which also holds the close
         * icon, so clear() removes the icon as well and iterator() returns it as the first child.
         */
        @Override
        public void add(final IsWidget child) {
            this._innerContainer.add(child);
        }

        @Override
        public boolean remove(final IsWidget w) {
            return this._innerContainer.remove(w);
        }

        @Override
        public void add(final Widget w) {
            this._innerContainer.add(w);
        }

        @Override
        public void clear() {
            this._innerContainer.clear();
        }

        @Override
        public Iterator<Widget> iterator() {
            return this._innerContainer.iterator();
        }

        @Override
        public boolean remove(final Widget w) {
            return this._innerContainer.remove(w);
        }

    }

    /**
     * List view in which notifications are shown in the order they were added.
     */
    private static final class OverlayNotificationsViewImpl implements OverlayNotifcationListView {

        private final FlowPanel _notificationsContainer = new FlowPanel();

        private OverlayNotificationsViewImpl() {
            super();

            _notificationsContainer.addStyleName("overlay-notification-container");
        }

        @Override
        public void addNotification(final OverlayNotificationView notification) {
            _notificationsContainer.add(notification);
        }

        @Override
        public boolean removeNotification(final OverlayNotificationView notification) {
            // Follows FlowPanel.remove: returns false when the notification is not a child of this
            // container.
            return _notificationsContainer.remove(notification);
        }

        @Override
        public Widget asWidget() {
            return _notificationsContainer;
        }
    }

    @Override
    public OverlayNotificationView createOverlayNotificationView(
            final OverlayNotificationView.OverlayNotificationViewPresenter presenter) {
        // Each call builds a new view bound to the given presenter.
        return new FlowPanelOverlayNotification(presenter);
    }

    @Override
    public OverlayNotifcationListView createOverlayNotificationListView() {
        // Each call returns a new list view; only the presenter is shared.
        return new OverlayNotificationsViewImpl();
    }

    @Override
    public OverlayNotificationListPresenter getOverlayNotificationListPresenter() {
        return _presenter;
    }

    @Override
    public WaitingListOverlayNotificationView createWaitingListOverlayNotificationView(
            final WaitingListOverlayNotificationView.WaitingListOverlayNotificationViewPresenter presenter) {
        return new WaitingListOverlayNotificationViewImpl(presenter);
    }

}
