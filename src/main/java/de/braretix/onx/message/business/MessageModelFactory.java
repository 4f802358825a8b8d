/*
 * Interface for building creation models of chat messages to be persisted. These cover text and
 * attachment messages and system notices about participants, titles, creation and deletion. It
 * also turns stored DBMessage rows back into ChatMessage objects.
 */
package de.braretix.onx.message.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.integration.persistence.ibatis.DBChatAttachmentCreationModel;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessage;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessageCreationModel;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Factory for message models.
 *
 */
@ParametersAreNonnullByDefault
public interface MessageModelFactory {

    /**
     * As an interface field this is implicitly public static final, so it is a compile-time
     * constant copied into the code that uses it.
     */
    int AFFECTED_PERSONS_AND_GROUPS_LIMIT = 5;

    /**
     * Only replyToMessageUuid may be null; ParametersAreNonnullByDefault makes every other
     * argument non-null.
     */
    @Nonnull
    DBMessageCreationModel createChatMessageModel(ConversationId conversationId, PersonId senderId, String message,
            @Nullable UUID replyToMessageUuid);

    /**
     * Takes both the removed and the remaining participants as immutable sets; sentDate may be
     * null.
     */
    @Nonnull
    DBMessageCreationModel createRemovedParticipantsMessageModel(ConversationId conversationId,
            PersonId removingPersonId, ImmutableSet<PersonId> removedPersonIds,
            ImmutableSet<UserGroupId> removedUserGroupIds, ImmutableSet<PersonId> remainingParticipantIds,
            @Nullable DateTime sentDate);

    @Nonnull
    DBMessageCreationModel createAddedParticipantsMessageModel(ConversationId conversationId, PersonId addingPersonId,
            ImmutableSet<PersonId> addedPersonIds, ImmutableSet<UserGroupId> addedUserGroupsIds,
            @Nullable DateTime sentDate);

    /**
     * Unlike the text and attachment methods, the notice methods take a nullable sentDate instead
     * of a reply UUID.
     */
    @Nonnull
    DBMessageCreationModel createSenderLeftChatMessageModel(ConversationId conversationId, PersonId senderId,
            boolean isAutomaticExit, @Nullable DateTime sentDate);

    /**
     * Gets both the new title and its old value, along with the participants who remain.
     */
    @Nonnull
    DBMessageCreationModel createConversationTitleChangedNotificationModel(ConversationId conversationId,
            PersonId changingPersonId, String title, String oldValue, ImmutableSet<PersonId> remainingParticipantIds,
            @Nullable DateTime sentDate);

    @Nonnull
    DBMessageCreationModel createAttachmentChatMessageModel(ConversationId conversationId, PersonId senderId,
            DBChatAttachmentCreationModel attachment, @Nullable UUID replyToMessageUuid);

    /**
     * Both title and sentDate may be null here.
     */
    @Nonnull
    DBMessageCreationModel createConversationCreatedNotificationModel(ConversationId conversationId,
            PersonId creatingPersonId, @Nullable String title, @Nullable DateTime sentDate);

    /**
     * This is the only method that goes from a stored DBMessage back to a ChatMessage; every other
     * method here returns a DBMessageCreationModel.
     */
    @Nonnull
    ChatMessage transform(DBMessage message);

    /**
     * This deletion notice and the two below take no sentDate argument.
     */
    @Nonnull
    DBMessageCreationModel createConversationDeletedChatMessageModel(ConversationId conversationId, PersonId personId);

    @Nonnull
    DBMessageCreationModel createPersonsDeletedChatMessageModel(ConversationId conversationId, PersonId personId);

    @Nonnull
    DBMessageCreationModel createUserGroupDeletedChatMessageModel(ConversationId conversationId, PersonId personId,
            UserGroupId userGroupId);

}
