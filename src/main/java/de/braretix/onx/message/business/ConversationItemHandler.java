package de.braretix.onx.message.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationId;

/** Container business handler for the {@link Conversation} model. */
public interface ConversationItemHandler extends ItemHandler<ConversationId, Conversation> {

}
