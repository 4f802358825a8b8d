/*
 * Link widget whose outer element, a div by default, wraps one anchor holding either the text or a
 * supplied inner element. Click handlers registered here are remembered so removeAllClickHandlers
 * can detach them together. onBrowserEvent suppresses the browser's default action for clicks the
 * GWT implementation treats as plain, and for any non-click event.
 */
package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.impl.HyperlinkImpl;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HoverLink extends Widget implements HasClickHandlers, HasText {
    /**
     * GWT deferred-binding implementation, used only to decide whether a click counts as a plain
     * click.
     */
    private static final HyperlinkImpl IMPL = (HyperlinkImpl) GWT.create(HyperlinkImpl.class);
    protected final Collection<HandlerRegistration> _clickHandlerRegistrations = new ArrayList<>();
    private String _linktext = null;
    private final Element _anchorElem;

    public HoverLink(@Nullable final String linktext, @Nullable final String stylename) {
        this(linktext);
        if (stylename != null) {
            addStyleName(stylename);
        }
    }

    public HoverLink(@Nullable final String linktext, @Nullable final String stylename, final ClickHandler handler) {
        this(linktext, stylename);
        addClickHandler(handler);
    }

    public HoverLink(@Nullable final String linktext) {
        this();
        setText(linktext);
    }

    protected HoverLink(final Element container) {
        setElement(container);
        _anchorElem = DOM.createAnchor();
        DOM.appendChild(getElement(), _anchorElem);
        // The href makes the anchor act as a focusable link, while the "javascript:" value loads
        // no page when followed.
        _anchorElem.setPropertyString("href", "javascript:");
        sinkEvents(Event.ONCLICK);
    }

    public HoverLink() {
        this(DOM.createDiv());
    }

    public void setText(final String linktext) {
        _linktext = linktext;
        _anchorElem.setInnerText(linktext);
    }

    public void setInnerElement(final Element element) {
        // Clears the text first so the appended element is the anchor's only content; getText then
        // returns an empty string.
        setText("");
        DOM.appendChild(_anchorElem, element);
    }

    @Override
    public HandlerRegistration addClickHandler(final ClickHandler handler) {
        final HandlerRegistration clickHandler = addHandler(handler, ClickEvent.getType());
        // Kept alongside the returned registration so removeAllClickHandlers can detach every
        // handler added through this method.
        _clickHandlerRegistrations.add(clickHandler);
        return clickHandler;
    }

    public void setTabIndex(final int index) {
        _anchorElem.setAttribute("tabindex", String.valueOf(index));
    }

    public void removeAllClickHandlers() {
        for (final HandlerRegistration handler : _clickHandlerRegistrations) {
            handler.removeHandler();
        }
        // Clearing afterwards stops a second call from removing the same registrations again.
        _clickHandlerRegistrations.clear();
    }

    @Override
    public void onBrowserEvent(final Event event) {
        super.onBrowserEvent(event);

        // Starts true, so any event other than a click that reaches this widget has its default
        // prevented.
        boolean prevent = true;
        switch (DOM.eventGetType(event)) {
            case Event.ONCLICK: {

                if (IMPL.handleAsClick(event)) {
                    // plain clicks keep the browser's default action suppressed
                }
                else {
                    // Clicks the implementation does not treat as plain keep the browser's default
                    // behaviour.
                    prevent = false;
                }
                break;
            }
            default: {
            }
        }
        if (prevent) {
            event.preventDefault();
        }
    }

    public String getText() {
        // Returns the last text passed to setText, not what the DOM currently shows.
        return _linktext;
    }

}
