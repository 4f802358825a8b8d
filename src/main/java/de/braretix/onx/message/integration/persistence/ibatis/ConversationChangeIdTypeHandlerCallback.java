/*
 * Connects ConversationChangeId, which is declared in this package, to the generic UUID-based id
 * handler: the base gets the class token and createId wraps each UUID in a new id.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;

import java.util.UUID;

public class ConversationChangeIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<ConversationChangeId> {

    public ConversationChangeIdTypeHandlerCallback() {
        super(ConversationChangeId.class);
    }

    @Override
    protected ConversationChangeId createId(final UUID uuid) {
        return new ConversationChangeId(uuid);
    }
}
