package de.braretix.onx.message.shared.model;

import de.braretix.onx.common.shared.model.Type;

/**
 * the types of conversations in OnX
 */
public enum ConversationType implements Type {

	/**
	 * multi user chat between 2 or more persons
	 */
	MULTI_USER_CHAT,

	/**
	 * one to one chat between 2 persons
	 */
	ONE_ON_ONE,
}
