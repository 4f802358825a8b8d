package com.ellebex.toro.client.event;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

/**
 * Fired after the widget of the current history item was created and put on the page.
 */
public final class HistoryWidgetCreatedEvent implements ClientEvent {

    public static final HistoryWidgetCreatedEvent INSTANCE = new HistoryWidgetCreatedEvent();

    private HistoryWidgetCreatedEvent() {
    }
}
