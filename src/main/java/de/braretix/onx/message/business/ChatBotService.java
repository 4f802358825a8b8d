package de.braretix.onx.message.business;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.model.Conversation;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Industry-specific chat bot implementation
 *
 */
@ParametersAreNonnullByDefault
public interface ChatBotService {

    /**
     * An empty Optional means no reply is produced. The organization name may be null, while
     * conversation and message may not.
     */
    @Nonnull
    Optional<String> getResponse(Conversation conversation, ChatMessage message, @Nullable String organizationName);

    /**
     * An empty Optional means no welcome text. The first name is required, while the organization
     * name may be null.
     */
    @Nonnull
    Optional<String> getWelcomeMessage(String firstName, @Nullable String organizationName);

    /**
     * If the chat bot is hosted on this server, the id is returned
     */
    @Nonnull
    Optional<PersonId> getChatBotPersonId();

}
