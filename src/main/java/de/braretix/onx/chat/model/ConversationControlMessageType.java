/*
 * Control-message kinds converted to and from text by constant name. fromMessage trims surrounding
 * whitespace first and, per Enum.valueOf, throws IllegalArgumentException for any unknown name.
 */
package de.braretix.onx.chat.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ConversationControlMessageType {
    MARK_CONVERSATION_AS_READ, CONVERSATION_SETTINGS_CHANGED, YOU_WERE_ADDED,
    YOU_WERE_REMOVED;

    @Nonnull
    public String toMessage() {
        return name();
    }

    @Nonnull
    public static ConversationControlMessageType fromMessage(final String message) {
        return valueOf(message.trim());
    }

}
