package de.braretix.onx.message.shared.model;

import de.braretix.onx.common.shared.model.Type;

public enum ConversationChangeType implements Type{
	/**
	 * that a person left the conversation
	 */
	LEFT;
}
