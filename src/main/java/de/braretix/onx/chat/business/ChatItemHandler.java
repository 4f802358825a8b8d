/*
 * Narrows the generic item handler to chat ids and chat items and adds no members of its own.
 */
package de.braretix.onx.chat.business;

import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.container.business.ItemHandler;

public interface ChatItemHandler extends ItemHandler<ChatId, ChatItem> {//NOPMD: Cutsomize
}
