/*
 * Gives iBATIS a type handler for ChatSearchQueueItemId columns. The base class gets the id class,
 * and createId wraps each UUID in the queue-specific id type.
 */
package de.braretix.onx.message.search.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.message.search.shared.model.db.ChatSearchQueueItemId;

import java.util.UUID;

public class ChatSearchQueueItemIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<ChatSearchQueueItemId> {
    public ChatSearchQueueItemIdTypeHandlerCallback() {
        super(ChatSearchQueueItemId.class);
    }

    @Override
    protected ChatSearchQueueItemId createId(UUID uuid) {
        return new ChatSearchQueueItemId(uuid);
    }
}
