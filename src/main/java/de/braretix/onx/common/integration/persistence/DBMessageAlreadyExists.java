package de.braretix.onx.common.integration.persistence;

import de.braretix.onx.message.shared.model.ChatMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception that is thrown if an message that is to be created does already exist.
 * 
 */
@ParametersAreNonnullByDefault
public class DBMessageAlreadyExists extends DAOException {

    private static final long serialVersionUID = 1L;

    private final ChatMessageId _chatMessageId;

    /**
     * The id goes into the message text and is also kept in a field, so handlers can read it back
     * through the getter without parsing the text.
     */
    public DBMessageAlreadyExists(final ChatMessageId chatMessageId) {
        super("Chat message with ID " + chatMessageId + " already exists");
        _chatMessageId = chatMessageId;
    }

    @Nonnull
    public ChatMessageId getChatMessageId() {
        return _chatMessageId;
    }
}
