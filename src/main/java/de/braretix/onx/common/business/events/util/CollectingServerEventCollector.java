package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A collector of server events.
 *
 * <p>This collector collects the events internally and can fire them to an JCEventBus later on.
 * It is not thread safe - it should be created and used during transactions only!
 *
 */
@ParametersAreNonnullByDefault
public class CollectingServerEventCollector implements ServerEventCollector {

    /**
     * Keeps insertion order and duplicates. Nothing is ever removed, so the list only grows for
     * the collector's lifetime.
     */
    private final ArrayList<ServerEvent> _eventList = new ArrayList<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(ServerEvent event) {
        _eventList.add(event);
    }

    /**
     * Fires all the collected events to an event bus.
     *
     * @param eventBus
     *          event bus to post to
     */
    public void fireEvents(JCEventBus eventBus) {
        // Posting does not clear the list; a second call posts every collected event again.
        eventBus.post(_eventList);
    }

    /**
     * A read only list of events.
     *
     * @return a read only list of events
     */
    @Nonnull
    public List<ServerEvent> getEvents() {
        // This is a live view: later additions show through, but callers cannot modify it.
        return Collections.unmodifiableList(_eventList);
    }

    public int size() {
        return _eventList.size();
    }
}
