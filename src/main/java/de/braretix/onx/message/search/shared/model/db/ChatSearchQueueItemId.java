/*
 * Typed UUID identifier for a chat search queue row, kept apart from the ids of the items queued.
 */
package de.braretix.onx.message.search.shared.model.db;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

public class ChatSearchQueueItemId extends AbstractUUIDBasedId {
    private static final long serialVersionUID = 1L;

    public ChatSearchQueueItemId(UUID id) {
        super(id);
    }
}
