package de.braretix.onx.chat.business;

import de.braretix.onx.chat.model.ExpiringChatSystemUserPassword;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Check auth data for login
 */
@ParametersAreNonnullByDefault
public interface ChatAuthenticationService {
    /**
     * check if the user has the admin role in the given chat database
     */
    boolean authorize(String userName, String password, String resource);

    /**
     * Check if a user exists.
     */
    boolean userExists(String userName);

    /**
     * For normal users (and internal-users), generate and permit a
     * JID-password for the Chat server.
     */
    @Nonnull
    String getChatPassword(ChatUserType chatUserType, PersonId personId);

    /**
     * For a technical user, return the chat password. The password automatically expires.
     */
    @Nonnull
    ExpiringChatSystemUserPassword getSystemUserChatPassword(String technicalUserId, String technicalUserSecret);

}
