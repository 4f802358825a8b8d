/*
 * Adapts the generic UUID-based id handler to ChatAttachmentId: the constructor gives the base
 * class the id's class token, and createId wraps a raw UUID in a new ChatAttachmentId.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.message.shared.model.ChatAttachmentId;

import java.util.UUID;

public class ChatAttachmentIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<ChatAttachmentId> {
    public ChatAttachmentIdTypeHandlerCallback() {
        super(ChatAttachmentId.class);
    }

    @Override
    protected ChatAttachmentId createId(final UUID uuid) {
        return new ChatAttachmentId(uuid);
    }
}
