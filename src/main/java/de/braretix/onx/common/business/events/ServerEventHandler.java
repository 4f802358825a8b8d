package de.braretix.onx.common.business.events;

import javax.annotation.Nonnull;

/**
 * An event handler.
 *
 * <p>Simple listener should implement this.
 *
 */
public interface ServerEventHandler {

    /**
     * Registers with a given event bus.
     *
     * @param eventBus
     *          the event bus to subscribe to
     */
    default void register(@Nonnull JCEventBus eventBus) {
        // Passes this object itself, so the bus subscribes every handler method it declares.
        eventBus.register(this);
    }
}
