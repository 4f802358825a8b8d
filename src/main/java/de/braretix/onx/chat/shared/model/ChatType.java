package de.braretix.onx.chat.shared.model;

import de.braretix.onx.common.shared.model.Type;

/**
 * The type of a chat.
 */
public enum ChatType implements Type
{
	/**
	 * Declaration order fixes each constant's ordinal, so add new types at the end.
	 */
	MULTI_USER_CHAT, ONE_ON_ONE,
}
