package de.braretix.onx.common.integration.persistence;

import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception that is thrown if an conversation that is to be created does already exist.
 * 
 */
@ParametersAreNonnullByDefault
public class DBConversationAlreadyExists extends DAOException {

    private static final long serialVersionUID = 1L;

    private final ConversationId _conversationId;

    /**
     * The id goes into the message text and is also kept in a field, so handlers can read it back
     * through the getter without parsing the text.
     */
    public DBConversationAlreadyExists(final ConversationId conversationId) {
        super("Conversation with id " + conversationId + " already exists");
        _conversationId = conversationId;
    }

    @Nonnull
    public ConversationId getConversationId() {
        return _conversationId;
    }
}
