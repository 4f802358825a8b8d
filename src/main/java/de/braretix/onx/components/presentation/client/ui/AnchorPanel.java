/*
 * Anchor element that works as a panel: child widgets are attached inside the <a>, and clicks on
 * it reach ClickHandlers registered through addClickHandler.
 */
package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AnchorPanel extends ComplexPanel implements HasClickHandlers {
    private final AnchorElement _anchor = AnchorElement.as(DOM.createAnchor());

    public AnchorPanel() {
        setElement(_anchor);
        // Without sinking ONCLICK the widget would receive no browser clicks, so registered
        // ClickHandlers would never fire.
        sinkEvents(Event.ONCLICK);
    }

    @Override
    public HandlerRegistration addClickHandler(final ClickHandler handler) {
        return addHandler(handler, ClickEvent.getType());
    }

    public void setHref(@Nullable final String href) {
        _anchor.setHref(href);
    }

    public void setTarget(@Nonnull final String target) {
        _anchor.setTarget(target);
    }

    public void setTargetHistoryToken(@Nonnull final String targetHistoryToken) {
        // Encodes the token and prefixes "#", so following the link changes only the history
        // fragment; token "settings" gives "#settings".
        setHref("#" + History.encodeHistoryToken(targetHistoryToken));
    }

    public void add(final Widget w) {
        add(w, _anchor);
    }

    public void setEnabled(final boolean enabled) {
        // Sets the DOM "disabled" property to the inverse of enabled; registered click handlers
        // stay attached.
        getElement().setPropertyBoolean("disabled", !enabled);
    }
}
