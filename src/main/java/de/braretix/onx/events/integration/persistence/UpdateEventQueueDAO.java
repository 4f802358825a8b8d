/*
 * Marker subtype of EventQueueDAO for the update-event queue; it adds no methods.
 */
package de.braretix.onx.events.integration.persistence;

public interface UpdateEventQueueDAO extends EventQueueDAO {


}
