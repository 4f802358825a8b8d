package de.braretix.onx.common.shared.util;

import de.braretix.onx.message.shared.model.ConversationId;

import java.util.List;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Constants and helpers for chat navigation tokens.
 * 
 */
public final class ChatTokenUtil {

    /**
     * Constant for the separator inside of parameters string.
     * 
     */
    public static final String NG_PARAM_DELIMITER = " ";

    /**
     * Constant for conversation name in navigation token.
     * 
     */
    public static final String NG_CONVERSATION_STATENAME = "conversation";

    /**
     * Constant for conversation id prefix in navigation token.
     * 
     */
    public static final String NG_CONVERSATION_PARAMS_PREFIX = "id=";

    /**
     * Constant for query prefix in navigation token.
     * 
     */
    public static final String NG_QUERY_PARAMS_PREFIX = "query=";

    /**
     * Constant for chat query prefix in navigation token.
     * 
     */
    public static final String NG_CHAT_QUERY_PARAMS_PREFIX = "chatQuery=";

    /**
     * Constant for message search in navigation token.
     * 
     */
    public static final String NG_MESSAGE_SEARCH_STATENAME = "searchMessages";

    /**
     * Prevents instantiation of this class.
     */
    private ChatTokenUtil() {
    }

    /**
     * Extracts the conversation id from the parsed token parameters of a conversation navigation token.
     * 
     * @param paramList
     * @return Conversation id, or null if the token is not a valid conversation token
     */
    @CheckForNull
    public static ConversationId fromConversationToken(@Nonnull final List<HistoryTokenParser.TokenParam> paramList) {

        // paramater list looks like this: [stateName, id=[uuid]]
        if (paramList.size() < 2) {
            // With fewer than two params the token cannot hold both a state name and an id. Params
            // after the second are never looked at.
            return null;
        }

        final HistoryTokenParser.TokenParam statNameToken = paramList.get(0);
        // A null entry becomes an empty string, so it fails the state name check below instead of
        // throwing.
        final String stateName = statNameToken != null ? statNameToken.asString() : "";
        final HistoryTokenParser.TokenParam idParamToken = paramList.get(1);

        // A null id param becomes an empty string, so it fails the prefix check instead of
        // throwing.
        final String idParam = idParamToken != null ? idParamToken.asString() : "";

        if (NG_CONVERSATION_STATENAME.equals(stateName) && idParam.startsWith(NG_CONVERSATION_PARAMS_PREFIX)) {
            try {
                // Only the text after "id=" is parsed. A token whose params are the conversation
                // state name and "id=" followed by a UUID yields a ConversationId wrapping that
                // UUID.
                final UUID id = UUID.fromString(idParam.substring(NG_CONVERSATION_PARAMS_PREFIX.length()));
                return new ConversationId(id);
            }
            catch (final IllegalArgumentException ex) {
                // A malformed UUID is treated like any other token that is not a conversation
                // token, so this method never passes the parse exception on.
                return null;
            }
        }
        return null;
    }

}
