package de.braretix.onx.events.business;

import de.braretix.onx.events.UpdateEvent;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Queues update events. The queue is processed in the background by all {@link UpdateEventProcessor}s.
 */
@ParametersAreNonnullByDefault
public interface UpdateEventHandler {

    /**
     * Queues a single update event.
     */
    void onChange(UpdateEvent<?> event);

    /**
     * Queues several update events at once. Equal events are queued only once.
     */
    void onChanges(Iterable<? extends UpdateEvent<?>> events);

    /**
     * @return the number of queued events that are not yet processed
     */
    long getQueueSize();
}
