package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;

/**
 * A collector that fires all collected events immediately to an JCEventBus.
 *
 */
public class ImmediatelyFiringServerEventCollector implements ServerEventCollector {

    private final JCEventBus _eventBus;

    /**
     * Constructor with all dependencies provided.
     *
     * @param eventBus
     *          the jc event bus to fire to
     */
    public ImmediatelyFiringServerEventCollector(@Nonnull JCEventBus eventBus) {
        _eventBus = eventBus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(ServerEvent event) {
        // Each event reaches the bus as soon as it is added; there is no collecting and no later
        // firing step.
        _eventBus.post(event);
    }
}
