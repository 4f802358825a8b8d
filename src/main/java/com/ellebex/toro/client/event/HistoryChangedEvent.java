package com.ellebex.toro.client.event;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

/**
 * Fired after the history item of the page changed, whether or not a new page was rendered.
 */
public final class HistoryChangedEvent implements ClientEvent {

    public static final HistoryChangedEvent INSTANCE = new HistoryChangedEvent();

    private HistoryChangedEvent() {
    }
}
