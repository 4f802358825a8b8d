package de.braretix.onx.common.business.events.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Implementation of the {@link JCEventBus} as service around an AsynchEventBus.
 *
 */
@Service("jcEventBus")
public class JCEventBusImpl implements JCEventBus {

    private final EventBus _eventBus;

    /**
     * Constructor with all dependencies provided.
     *
     * @param eventBusThreadPool
     *          threadPoolExecutor for running the event listener methods
     */
    @Autowired
    public JCEventBusImpl(@Qualifier("JCEventBusThreadPool") Executor eventBusThreadPool) {
        // AsyncEventBus runs each subscriber call on the executor, so post returns before handlers
        // run, and handler exceptions never reach the poster.
        _eventBus = new AsyncEventBus(eventBusThreadPool);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void post(ServerEvent event) {
        _eventBus.post(event);
    }

    @Override
    public void post(Iterable<? extends ServerEvent> events) {
        for (ServerEvent event : events) {
            // Events go to the bus one at a time in iteration order; an empty iterable posts
            // nothing.
            post(event);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void register(Object handler) {
        _eventBus.register(handler);
    }

    /**
     * Unregisters a handler from the underlying event bus.
     *
     * @param handler
     *          the object handling events
     */
    protected void unregister(@Nonnull Object handler) {
        // Guava throws IllegalArgumentException if this handler is not currently registered.
        _eventBus.unregister(handler);
    }
}
