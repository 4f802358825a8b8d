package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.ellebex.toro.client.event.HistoryChangedEvent;
import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.mediator.Callback;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.events.EventManager;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows a popup next to a widget. The content is created by the {@link ContentCreator} when the
 * popup is opened the first time and is kept for later openings. When and how the popup opens and
 * closes is decided by the open and close {@link Toggler}s.
 */
@ParametersAreNonnullByDefault
public class PersonPopupManager {

    /**
     * Fills the popup. popupRoot is the panel inside popupContainer that takes the content;
     * contentReady has to be called once the content is there, then the popup is shown.
     */
    @FunctionalInterface
    public interface ContentCreator {

        void createContent(PopupPanel popupContainer, HasWidgets.ForIsWidget popupRoot, Callback contentReady);
    }

    /**
     * Decides when the popup of a manager is opened or closed.
     */
    public interface Toggler {

        /**
         * Wires this strategy to the widget the popup belongs to and to the manager's popup.
         */
        void bind(PersonPopupManager manager, Widget relativeTo);

        /**
         * Opens the popup when the mouse has rested on the widget for the given time.
         */
        @Nonnull
        static Toggler openDelayed(final int delayMillis) {
            return new DelayedOpenToggler(delayMillis);
        }

        /**
         * Closes the popup when the mouse has left both the widget and the popup for the given
         * time, and at once when the page changes.
         */
        @Nonnull
        static Toggler autoCloseDelayed(final int delayMillis, final EventManager eventManager) {
            return new DelayedAutoCloseToggler(delayMillis, eventManager);
        }
    }

    private final ContentCreator _contentCreator;

    private final PopupPanel _popup = new PopupPanel(false, false);

    private final FlowPanel _popupRoot = new FlowPanel();

    private boolean _fixEmptyRelativeTo;

    private Toggler _openStrategy;

    private Toggler _closeStrategy;

    private Widget _relativeTo;

    private boolean _contentCreated;

    /**
     * Set while the popup is to be open; cleared by close, so content that gets ready after a close
     * is not shown any more.
     */
    private boolean _openRequested;

    public PersonPopupManager(final ContentCreator contentCreator) {
        _contentCreator = contentCreator;
        _popup.addStyleName("person-popup-container");
        _popup.setWidget(_popupRoot);
    }

    /**
     * With true, a widget that takes no space (e.g. an empty inline element) is not used to place
     * the popup; its nearest ancestor that takes space is used instead.
     */
    @Nonnull
    public PersonPopupManager fixEmptyRelativeTo(final boolean fixEmptyRelativeTo) {
        _fixEmptyRelativeTo = fixEmptyRelativeTo;
        return this;
    }

    @Nonnull
    public PersonPopupManager withOpenStrategy(final Toggler openStrategy) {
        _openStrategy = openStrategy;
        return this;
    }

    @Nonnull
    public PersonPopupManager withCloseStrategy(final Toggler closeStrategy) {
        _closeStrategy = closeStrategy;
        return this;
    }

    /**
     * Binds the popup to the widget. The strategies have to be set before. The popup is closed when
     * the widget is detached.
     */
    public void bindRelativeTo(final Widget relativeTo) {
        _relativeTo = relativeTo;
        if (_openStrategy != null) {
            _openStrategy.bind(this, relativeTo);
        }
        if (_closeStrategy != null) {
            _closeStrategy.bind(this, relativeTo);
        }
        relativeTo.addAttachHandler(event -> {
            if (!event.isAttached()) {
                close();
            }
        });
    }

    /**
     * Opens the popup, creating its content first if this is the first opening.
     */
    public void open() {
        if (_relativeTo == null || !_relativeTo.isAttached()) {
            return;
        }
        _openRequested = true;
        if (_contentCreated) {
            showPopup();
            return;
        }
        _contentCreated = true;
        _contentCreator.createContent(_popup, _popupRoot, () -> {
            if (_openRequested) {
                showPopup();
            }
        });
    }

    public void close() {
        _openRequested = false;
        _popup.hide();
    }

    private boolean isShowing() {
        return _popup.isShowing();
    }

    private void showPopup() {
        if (_relativeTo == null || !_relativeTo.isAttached()) {
            return;
        }
        final Element anchor = getAnchorElement(_relativeTo.getElement());
        _popup.setPopupPositionAndShow((offsetWidth, offsetHeight) -> _popup
            .setPopupPosition(anchor.getAbsoluteLeft(), anchor.getAbsoluteBottom()));
    }

    @Nonnull
    private Element getAnchorElement(final Element element) {
        if (!_fixEmptyRelativeTo) {
            return element;
        }
        Element current = element;
        while (isEmpty(current) && current.getParentElement() != null) {
            current = current.getParentElement();
        }
        return current;
    }

    private static boolean isEmpty(final Element element) {
        return element.getOffsetWidth() == 0 && element.getOffsetHeight() == 0;
    }

    /**
     * Opens after the mouse has been over the widget for the delay; leaving the widget before
     * cancels the opening.
     */
    private static final class DelayedOpenToggler implements Toggler {

        private final int _delayMillis;

        private DelayedOpenToggler(final int delayMillis) {
            _delayMillis = delayMillis;
        }

        @Override
        public void bind(final PersonPopupManager manager, final Widget relativeTo) {
            final Timer openTimer = new Timer() {
                @Override
                public void run() {
                    manager.open();
                }
            };
            relativeTo.addDomHandler(event -> {
                if (!manager.isShowing()) {
                    openTimer.schedule(_delayMillis);
                }
            }, MouseOverEvent.getType());
            relativeTo.addDomHandler(event -> openTimer.cancel(), MouseOutEvent.getType());
        }
    }

    /**
     * Closes after the mouse has been outside the widget and the popup for the delay; coming back
     * to either of them before cancels the closing. A history change closes the popup at once.
     */
    private static final class DelayedAutoCloseToggler implements Toggler {

        private final int _delayMillis;

        private final EventManager _eventManager;

        private DelayedAutoCloseToggler(final int delayMillis, final EventManager eventManager) {
            _delayMillis = delayMillis;
            _eventManager = eventManager;
        }

        @Override
        public void bind(final PersonPopupManager manager, final Widget relativeTo) {
            final Timer closeTimer = new Timer() {
                @Override
                public void run() {
                    manager.close();
                }
            };
            for (final Widget widget : new Widget[] { relativeTo, manager._popup }) {
                widget.addDomHandler(event -> closeTimer.cancel(), MouseOverEvent.getType());
                widget.addDomHandler(event -> closeTimer.schedule(_delayMillis), MouseOutEvent.getType());
            }

            // The listener is registered only while the widget is attached, so detached widgets
            // are not kept by the event manager.
            final EventListener<HistoryChangedEvent> historyListener = event -> {
                closeTimer.cancel();
                manager.close();
            };
            if (relativeTo.isAttached()) {
                _eventManager.registerListener(HistoryChangedEvent.class, historyListener);
            }
            relativeTo.addAttachHandler(event -> {
                if (event.isAttached()) {
                    _eventManager.registerListener(HistoryChangedEvent.class, historyListener);
                } else {
                    closeTimer.cancel();
                    _eventManager.unregisterListener(HistoryChangedEvent.class, historyListener);
                }
            });
        }
    }
}
