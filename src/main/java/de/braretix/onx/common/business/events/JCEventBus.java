package de.braretix.onx.common.business.events;

import javax.annotation.Nonnull;

/**
 * All events in the toro onX business server should be created only within the business layer.
 *
 * <p>All events should be posted to this bus during a transaction.
 * Listeners should be notified after committing the transaction.
 *
 */
public interface JCEventBus {

    /**
     * Post an event to the event bus.
     *
     * @param event
     *          the event to post
     */
    void post(@Nonnull ServerEvent event);

    /**
     * Post a list of events to the event bus.
     *
     * @param events
     *          the events to post
     */
    void post(@Nonnull Iterable<? extends ServerEvent> events);

    /**
     * Registers an object and subscribes all the methods to events of the correct type.
     *
     * <p>See also {@link ServerEventHandler}.
     * <p>
     * Objects that should be registered should be aware of this (are {@link ServerEventHandler}).
     *
     * @param handler
     *          the object handling events
     */
    void register(@Nonnull Object handler);
}
