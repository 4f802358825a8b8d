/*
 * The two kinds of participant change a ParticipantEvent can report.
 */
package de.braretix.connect.api.message.model;

public enum ParticipantEventType {

	ADDED,
	REMOVED;
}
