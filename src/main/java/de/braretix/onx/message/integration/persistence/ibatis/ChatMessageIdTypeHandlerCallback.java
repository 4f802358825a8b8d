/*
 * Ties ChatMessageId to the generic UUID-based id handler: the constructor passes the id class to
 * the base, and createId wraps a given UUID in a new ChatMessageId.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.message.shared.model.ChatMessageId;

import java.util.UUID;

public class ChatMessageIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<ChatMessageId> {
    public ChatMessageIdTypeHandlerCallback() {
        super(ChatMessageId.class);
    }

    @Override
    protected ChatMessageId createId(final UUID uuid) {
        return new ChatMessageId(uuid);
    }
}
