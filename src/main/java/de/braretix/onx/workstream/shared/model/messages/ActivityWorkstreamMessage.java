package de.braretix.onx.workstream.shared.model.messages;

/**
 * Marker interface for workstream messages that are activities.
 */
public interface ActivityWorkstreamMessage extends WorkstreamMessage {
	// no methods to be implemented
}
