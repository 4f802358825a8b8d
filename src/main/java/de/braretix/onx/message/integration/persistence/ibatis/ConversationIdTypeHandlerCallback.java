/*
 * Connects ConversationId to the generic UUID-based id handler; the constructor supplies the class
 * token and createId builds a ConversationId from the UUID it is handed.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.UUID;

public class ConversationIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<ConversationId> {
    public ConversationIdTypeHandlerCallback() {
        super(ConversationId.class);
    }

    @Override
    protected ConversationId createId(final UUID uuid) {
        return new ConversationId(uuid);
    }
}
