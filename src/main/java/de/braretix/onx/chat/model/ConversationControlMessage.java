/*
 * Pairs a control-message type with a parameters object that may carry a conversation id and
 * conversation settings, both optional. The two shorter constructors build the parameters
 * themselves, so callers need the full constructor only when settings must be included. Both
 * classes offer a toString(ToStringHelper) that appends their fields to a helper supplied by the
 * caller. The plain toString uses it, and it also lets other code extend the output.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversationControlMessage {
    private final ConversationControlMessageType _type;
    private final ConversationControlMessageParameters _parameters;

    /**
     * Builds parameters with neither a conversation id nor settings.
     */
    public ConversationControlMessage(final ConversationControlMessageType type) {
        this(type, new ConversationControlMessageParameters((ConversationId)null));
    }

    /**
     * Builds parameters with only the conversation id, leaving settings null.
     */
    public ConversationControlMessage(final ConversationControlMessageType type, @Nullable final ConversationId conversationId) {
        this(type, new ConversationControlMessageParameters(conversationId));
    }

    public ConversationControlMessage(final ConversationControlMessageType type, final ConversationControlMessageParameters parameters) {
        _type = type;
        _parameters = parameters;
    }

    @Nonnull
    public ConversationControlMessageType getType() {
        return _type;
    }

    @Nonnull
    public ConversationControlMessageParameters getParameters() {
        return _parameters;
    }

    @Override
    public String toString() {
        return toString(MoreObjects.toStringHelper(this)).toString();
    }

    @Nonnull
    public ToStringHelper toString(final ToStringHelper toStringHelper) {
        return toStringHelper
                .add("parameters", _parameters)
                .add("type", _type);
    }

    /**
     * Immutable holder in which null in either field means the value was not supplied, which is
     * why both getters are marked CheckForNull.
     */
    @ParametersAreNonnullByDefault
    public static final class ConversationControlMessageParameters {
        private final ConversationId _conversationId;
        private final ConversationSettings _conversationSettings;

        public ConversationControlMessageParameters() {
            this(null, null);
        }

        public ConversationControlMessageParameters(@Nullable final ConversationId conversationId) {
            this(conversationId, null);
        }

        public ConversationControlMessageParameters(@Nullable final ConversationId conversationId, @Nullable final ConversationSettings conversationSettings) {
            _conversationId = conversationId;
            _conversationSettings = conversationSettings;
        }

        @CheckForNull
        public ConversationId getConversationId() {
            return _conversationId;
        }
        
        @CheckForNull
        public ConversationSettings getConversationSettings() {
            return _conversationSettings;
        }

        @Nonnull
        public ToStringHelper toString(final ToStringHelper toStringHelper) {
            return toStringHelper
                    .add("conversationId", _conversationId)
                    .add("conversationSettings", _conversationSettings);
        }

        @Override
        public String toString() {
            return toString(MoreObjects.toStringHelper(this)).toString();
        }

    }

}
