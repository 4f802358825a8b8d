package de.braretix.onx.common.presentation.client.events;

import com.ellebex.toro.client.event.EventListener;

/**
 * An event dispatched on the client by the {@link EventManager}.
 */
public interface ClientEvent {

    /**
     * A listener for one type of client event.
     */
    @FunctionalInterface
    interface Listener<T extends ClientEvent> extends EventListener<T> {
    }
}
