package de.braretix.onx.events.business;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.shared.server.model.UpdateEventType;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Consumer of the update event queue. Every processor gets all dequeued events, grouped by type.
 */
@ParametersAreNonnullByDefault
public interface UpdateEventProcessor {

    /**
     * Processes the queued events of one type.
     *
     * @param eventType the type of the events
     * @param itemIds   the distinct ids of the changed items
     */
    void processEventsOfType(UpdateEventType eventType, Set<ItemId> itemIds);
}
