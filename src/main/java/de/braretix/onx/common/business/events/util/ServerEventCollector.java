package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;

/**
 * A collector of server events.
 *
 */
@FunctionalInterface
public interface ServerEventCollector {

    /**
     * Adds an event.
     *
     * @param event
     *          the event to add
     */
    void add(@Nonnull ServerEvent event);
}
