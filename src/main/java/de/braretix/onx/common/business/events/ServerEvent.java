package de.braretix.onx.common.business.events;

/**
 * Interface for events in the onX server.
 *
 * <p>These events should contain only generated updates or something like that.
 */
public interface ServerEvent {
}
