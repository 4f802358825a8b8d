/*
 * Enumerates the kinds of chat message; each constant carries two fixed boolean flags and a
 * transform method that dispatches to the matching Transformer method. A caller that has a message
 * of type E and its ChatMessageType calls transform, and that constant's own override picks the
 * one Transformer method for its kind. Adding a constant therefore means adding a Transformer
 * method and an override. The flags are set once through the constructor and are only read through
 * the two getters.
 */
package de.braretix.onx.chat.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public enum ChatMessageType {
    /**
     * Each constant passes (deletionOfSender, deletionOfOthers) to the constructor; here both are
     * false, as for most constants.
     */
    CHAT_MESSAGE(false, false) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformChatMessage(message);
        }
    },
    ADDED_TO_CONVERSATION(false, false) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformAddedToConversation(message);
        }
    },
    /**
     * Only the others flag is set, the same pattern as USER_GROUP_DELETED.
     */
    REMOVED_FROM_CONVERSATION(false, true) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformRemovedFromConversation(message);
        }
    },
    /**
     * Only the sender flag is set, the same pattern as PERSON_DELETED.
     */
    LEFT_CONVERSATION(true, false) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformLeftConversation(message);
        }
    },
    CONVERSATION_TITLE_CHANGED(false, false) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformConversationTitleChanged(message);
        }
    },
    CONVERSATION_CREATED(false, false) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformConversationCreated(message);
        }
    },
    /**
     * The only constant with both flags true.
     */
    CONVERSATION_DELETED(true, true) {
       @Override
       public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
          return transformer.transformConversationDeleted(message);
       }
    },
    ATTACHMENT_CHAT_MESSAGE(false, false) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformAttachmentChatMessage(message);
        }
    },
    PERSON_DELETED(true, false) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformPersonDeletedChatMessage(message);
        }
    },
    DELETED_CHAT_MESSAGE(false, false) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformDeletedChatMessage(message);
        }
    },
    USER_GROUP_DELETED(false, true) {
        @Override
        public <T, E> T transform(final Transformer<T, E> transformer, final E message) {
            return transformer.transformUserGroupDeletedChatMessage(message);
        }
    };

    /**
     * Callback with one method per constant, where T is the result type and E the message type.
     * Every method is declared to return non-null, and transform passes that result straight
     * through.
     */
    @ParametersAreNonnullByDefault
    public interface Transformer<T, E> {
        @Nonnull
        T transformChatMessage(E message);
        @Nonnull
        T transformAddedToConversation(E message);
        @Nonnull
        T transformRemovedFromConversation(E message);
        @Nonnull
        T transformLeftConversation(E message);
        @Nonnull
        T transformConversationTitleChanged(E message);
        @Nonnull
        T transformConversationCreated(E message);
        @Nonnull
        T transformConversationDeleted(E message);
        @Nonnull
        T transformAttachmentChatMessage(E message);
        @Nonnull
        T transformPersonDeletedChatMessage(E message);
        @Nonnull
        T transformDeletedChatMessage(E message);
       @Nonnull
       T transformUserGroupDeletedChatMessage(E message);
    }

    private final boolean _deletionOfSender;
    private final boolean _deletionOfOthers;

    /**
     * Enum constructors run once per constant, so the two flags never change after class loading.
     */
    private ChatMessageType(final boolean deletionOfSender, final boolean deletionOfOthers) {
        _deletionOfSender = deletionOfSender;
        _deletionOfOthers = deletionOfOthers;
    }

    public boolean isDeletionOfSender() {
        return _deletionOfSender;
    }

    public boolean isDeletionOfOthers() {
        return _deletionOfOthers;
    }

    /**
     * Each constant overrides this to call exactly one Transformer method with the message
     * unchanged; the enum itself does no mapping or checking.
     */
    @Nonnull
    @ParametersAreNonnullByDefault
    public abstract <T, E> T transform(Transformer<T, E> transformer, E message);

}
