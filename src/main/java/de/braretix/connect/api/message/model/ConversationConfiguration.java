/*
 * Holds two conversation limits: the maximum participant count and whether chat is enabled.
 */
package de.braretix.connect.api.message.model;

public class ConversationConfiguration {

	private final int _maxParticipants;
	private final boolean _chatEnabled;

	public ConversationConfiguration(int maxParticipants, boolean chatEnabled) {
		_maxParticipants = maxParticipants;
		_chatEnabled = chatEnabled;
	}

	public int getMaxParticipants() {
		return _maxParticipants;
	}

	public boolean isChatEnabled() {
		return _chatEnabled;
	}
}
