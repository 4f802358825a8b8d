package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.ServerEvent;

/**
 * A very dummy collector.
 *
 * <p>Only the place should use this, where the events are really not used at all.
 * This is risky - the code should be good in realizes that the events are not recognized.
 *
 */
public enum DummyServerEventCollector implements ServerEventCollector {
    /**
     * A single stateless instance. Every added event is dropped, so no listener ever sees it.
     */
    INSTANCE;

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(ServerEvent event) {
        // Nothing to do.
    }
}
