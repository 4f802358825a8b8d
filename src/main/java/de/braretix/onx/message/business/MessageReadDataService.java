package de.braretix.onx.message.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.server.model.HasMoreList;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationChange;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationParticipant;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationUserGroup;
import de.braretix.onx.message.integration.persistence.ibatis.DBMailMessageInfo;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.ConversationReadData;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.model.MessageLoadDirection;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Data access service for messages.
 *
 */
@ParametersAreNonnullByDefault
public interface MessageReadDataService {

    /**
     * Gets the ids of all one-on-one conversations of a direct participant with the designated user
     *
     * @param directParticipantId id of the direct participant
     * @param relatedParticipantId id of the designated user
     * @return ids of one-on-one conversations
     */
    @Nonnull
    ImmutableSet<ConversationId> getOneOnOneConversationWithUser(
            PersonId directParticipantId, PersonId relatedParticipantId);

    /**
     * Gets all conversations (including oneOnOnes) of a direct participant
     *
     * @param directParticipantId
     * @return conversations
     */
    @Nonnull
    ImmutableList<Conversation> getAllConversationsByDirectParticipant(PersonId directParticipantId);

    /**
     * Gets all one-on-one conversation partners of a direct participant
     *
     * @param directParticipantId
     * @return
     */
    @Nonnull
    ImmutableSet<PersonId> getOneOnOneConversationPartnersByPersonId(PersonId directParticipantId);

    /**
     * Batch lookup keyed by conversation id. The returned immutable map is declared non-null, so
     * callers need no null check, even for an empty input set.
     */
    @Nonnull
    ImmutableMap<ConversationId, Conversation> getConversationsByIds(Set<ConversationId> conversationIds);

    /**
     * Gets the IDs of all conversations belonging to a certain organization
     *
     * @param tenantId
     * @return conversations
     */
    @Nonnull
    ImmutableSet<ConversationId> getConversationIdsOfTenant(TenantId tenantId);

    /**
     * Get messages by ids.
     *
     * @param chatMessageIds
     * @return
     */
    @Nonnull
    ImmutableMap<ChatMessageId, ChatMessage> getMessagesByIds(ImmutableSet<ChatMessageId> chatMessageIds);

    /**
     * Get latest messages by conversation ids.
     *
     * @param conversationIds
     * @return
     */
    @Nonnull
    ImmutableMap<ConversationId, ChatMessage> getLatestChatMessage(Set<ConversationId> conversationIds);

    /**
     * Get updates messages by conversation ids.
     *
     * @param conversationIds
     * @return
     */
    @Nonnull
    ImmutableList<ChatMessage> getUpdatedMessages(Set<ConversationId> conversationIds, @Nullable DateTime timestamp,
            int limit);

    /**
     * Get messages for conversation in a certain direction
     *
     * @param conversationId
     * @param timestamp
     * @param limit
     * @param direction
     * @return messages
     */
    @Nonnull
    HasMoreList<ChatMessage> getMessagesByConversation(ConversationId conversationId, @Nullable DateTime timestamp,
            int limit, MessageLoadDirection direction);

    /**
     * Pagination for conversations depends on last message. If the last message is updated, this method can be used to
     * get the up-to-date conversation and order it to the front.
     *
     * @param personId
     * @param tenantId
     * @param offset
     * @param maxLimit
     * @return conversations
     */
    @Nonnull
    ImmutableMap<ConversationId, Conversation> getRecentConversationsForUser(PersonId personId,
            TenantId tenantId, int offset, int maxLimit);

    /**
     * Retrieve map of last update conversations / settings for provided participant.
     *
     * @param personId
     * @param tenantId
     * @param since
     * @return conversations
     */
    @Nonnull
    ImmutableMap<ConversationId, Conversation> getUpdatedConversationsForUser(PersonId personId,
            TenantId tenantId, DateTime since);

    /**
     * Returns raw persistence rows, not domain models. The sync time cannot be null because
     * parameters default to non-null here, so a first sync has to pass an explicit starting time.
     */
    @Nonnull
    ImmutableList<DBConversationChange> getRecentConversationChangesForUser(PersonId actorId, TenantId tenantId,
            DateTime lastChatSyncTime);

    /**
     * Returns a map of conversationId -> conversation where the conversation of each participant match the filter type
     *
     * @param type
     * @param offset
     * @param maxLimit
     * @param authorId
     * @return conversations
     */
    @Nonnull
    ImmutableMap<ConversationId, Conversation> getConversationsForUser(ConversationType type,
            PersonId authorId, TenantId tenantId, int offset, int maxLimit);

    /**
     * Gets the IDs of all conversations from all users
     *
     * @return conversations ids
     */
    @Nonnull
    ImmutableSet<ConversationId> getConversationIdsForAllUsers();

    /**
     * Returns a list of unread messages for mail
     *
     * @return
     */
    @Nonnull
    ImmutableList<DBMailMessageInfo> getUnreadMessagesForMail();

    /**
     * The wildcard lets callers pass a set typed with any ConversationId subtype without copying
     * it. The result is persistence rows, not domain models.
     */
    @Nonnull
    ImmutableList<DBConversationParticipant> getDBConversationParticipantsByConversationIds(
            Set<? extends ConversationId> conversationIds);

    /**
     * Get the ids of all direct participants of a conversation
     *
     * @param conversationIds
     * @return
     */
    @Nonnull
    ImmutableSet<PersonId> getDirectParticipantIdsByConversationIds(Set<ConversationId> conversationIds);

    /**
     * Retrieve set of conversations marked unread for provided participant.
     *
     * @param personId
     * @param tenantId
     * @return unread conversations
     */
    @Nonnull
    ImmutableSet<ConversationId> getUnreadConversationsForPerson(PersonId personId, TenantId tenantId);

    /**
     * Collects the amount of unread conversations for persons.
     *
     * @param personIds target person ids for which the amount of unread conversations must be collected
     * @return map with unread conversations count for provided person ids
     */
    @Nonnull
    ImmutableMap<PersonId, Integer> getUnreadConversationsCountsForPersons(ImmutableSet<PersonId> personIds);

    /**
     * Collects the amount of unread messages for persons.
     *
     * @param personIds target person ids for which the amount of unread messages must be collected
     * @return map with unread messages count for provided person ids
     */
    @Nonnull
    ImmutableMap<PersonId, Integer> getUnreadMessagesCountsForPersons(ImmutableSet<PersonId> personIds);

    /**
     * Determine whether the conversation is not marked read for a person
     *
     * @param conversationId Chat conversation
     * @param personId Person id
     * @return whether the conversation is not marked read for the person
     */
    boolean isConversationUnreadForPerson(ConversationId conversationId, PersonId personId);

    /**
     * Method gets the count of not read messages since the last time a message was read.
     *
     * @param personId target person id for which the amount of unread messages must be collected
     * @param conversationIds target conversation ids for which the amount of unread messages must be collected
     * @return map with unread messages count for provided conversation ids
     */
    @Nonnull
    ImmutableMap<ConversationId, ConversationReadData> getUnreadMessagesCountForConversations(PersonId personId,
            ImmutableSet<ConversationId> conversationIds);

    /**
     * Fetches participants that share at least one conversation with the provided person
     *
     * @param personId Person id of the search
     * @return List of participants
     */
    @Nonnull
    ImmutableSet<PersonId> fetchParticipantsSharingAConversationWith(PersonId personId);

    /**
     * Determines whether two persons are participants of one conversation where both are direct participants
     *
     * @param personId1 Person id of person 1
     * @param personId2 Person id of person 2
     * @return boolean if persons share a conversation
     */
    boolean isParticipantOfACommonConversation(PersonId personId1, PersonId personId2);

    /**
     * Get conversation Ids by person ids.
     *
     * @return
     */
    @Nonnull
    ImmutableSetMultimap<PersonId, ConversationId> getConversationIdsByParticipants(Set<PersonId> personIds);

    /**
     * returns the most recent attachment messages
     *
     * @param conversationId
     * @param limit
     * @param timestamp
     * @return
     */
    @Nonnull
    HasMoreList<ChatMessage> getAttachmentMessagesByConversation(ConversationId conversationId, int limit,
            @Nullable DateTime timestamp);

    /**
     * returns the most recent attachment messages filtered by content types
     *
     * @param conversationId
     * @param limit
     * @param timestamp
     * @param filters
     * @return
     */
    @Nonnull
    HasMoreList<ChatMessage> getAttachmentMessagesByConversationFiltered(ConversationId conversationId, int limit,
            @Nullable DateTime timestamp, ImmutableSet<String> filters);

    /**
     * returns the most recent attachment messages excluding the given content types
     *
     * @param conversationId
     * @param limit
     * @param timestamp
     * @param filters
     * @return
     */
    @Nonnull
    HasMoreList<ChatMessage> getAttachmentMessagesByConversationExcluded(ConversationId conversationId, int limit,
            @Nullable DateTime timestamp, ImmutableSet<String> filters);

    /**
     * get the conversation settings for conversations by participants
     *
     * @param personConversationIds
     * @return a table of person id, conversation id and the conversation settings
     */
    @Nonnull
    ImmutableTable<PersonId, ConversationId, ConversationSettings> getConversationsSettings(
            ImmutableSetMultimap<PersonId, ConversationId> personConversationIds);

    /**
     * Get current chat time
     *
     * @return server time
     */
    @Nonnull
    DateTime getChatTime();

    /**
     * Takes the same non-null person, tenant and sync time arguments as the conversation change
     * lookup, but returns settings objects as an immutable list.
     */
    @Nonnull
    ImmutableList<ConversationSettings> getUpdatedConversationSettings(PersonId personId, TenantId tenantId,
            DateTime lastChatSyncTime);

    /**
     * The result is a set, so each person appears at most once. The sync date cannot be null,
     * because parameters in this interface default to non-null.
     */
    @Nonnull
    ImmutableSet<PersonId> getUpdatedPersonsForUser(PersonId authorId, TenantId tenantId,
            DateTime lastSyncDate);

    /**
     * Keyed by conversation id, so each conversation appears at most once. The sync date cannot be
     * null, because parameters in this interface default to non-null.
     */
    @Nonnull
    ImmutableMap<ConversationId, Conversation> getOneOnOneConversationsWithUpdatedUsers(PersonId personId,
            TenantId tenantId, DateTime lastSyncDate);

    /**
     * Returns the date of last reads for a given set of participant ids and conversation id.
     *
     * @param conversationId Conversation ID
     * @param participantIds Participant IDs
     * @return NOT NULL MAP of person ID to its last read date
     */
    @Nonnull
    ImmutableMap<PersonId, DateTime> getConversationReadDates(ConversationId conversationId,
            ImmutableSet<PersonId> participantIds);

    /**
     * Returns all messages (AttachmentChatMessages) that match the provided drive document IDs
     *
     * @param driveDocumentIds
     * @return ImmutableList<AttachmentChatMessage>
     */
    @Nonnull
    ImmutableList<AttachmentChatMessage> getMessagesByDocumentIds(ImmutableSet<DriveDocumentId> driveDocumentIds);

    /**
     * Returns all conversations with their tenant
     *
     * @param offset
     * @param limit
     * @return
     */
    @Nonnull
    ImmutableMap<ConversationId, TenantId> getAllConversations(int offset, int limit);

    /**
     * Returns all group conversation ids
     *
     * @param offset
     * @param limit
     * @return List of conversation ids without one on one conversations
     */
    @Nonnull
    ImmutableList<ConversationId> getAllGroupConversations(int offset, int limit);

    /**
     * Removes all persons from a conversation which are NOT authors of messages in this conversation
     *
     * @param conversationId Conversation ID
     * @param persons Person IDs
     * @return Authors of messages in the conversation
     */
    @Nonnull
    ImmutableSet<PersonId> filterConversationAuthors(ConversationId conversationId, ImmutableSet<PersonId> persons);

    /**
     * Delete references to user group and return corresponding conversations
     *
     * @param ids UserGroupIds
     * @return Deleted conversations
     */
    @Nonnull
    ImmutableSet<DBConversationUserGroup> deleteUserGroupsFromAllConversations(ImmutableSet<UserGroupId> ids);

    /**
     * Returns a multimap of all conversation ids in which the given user groups are direct participants.
     *
     * @param userGroupIds
     * @return
     */
    @Nonnull
    ImmutableSetMultimap<UserGroupId, ConversationId> getConversationIdsByUserGroupIds(
            ImmutableSet<UserGroupId> userGroupIds);

    /**
     * Returns all user group ids which have the provided actor as direct participant and timestamp of
     * last_activity_date greater than the provided last sync date and no update/removal from synch list by person.
     *
     * @param actorId
     * @param tenantId
     * @param lastSyncDate
     * @return
     */
    @Nonnull
    ImmutableSet<UserGroupId> getUpdatedUserGroupsForUser(PersonId actorId, TenantId tenantId,
            DateTime lastSyncDate);

    /**
     * Returns conversation ids from user groups the provided actor has recently joined.
     *
     * @param actorId
     * @param tenantId
     * @param lastSyncDate
     * @return
     */
    @Nonnull
    ImmutableSet<ConversationId> getRecentlyJoinedConversations(PersonId actorId, TenantId tenantId,
            DateTime lastSyncDate);

    /**
     * Gets the IDs of all user groups that have been direct participants of any of the provided conversations.
     *
     * @param conversationIds
     * @return
     */
    @Nonnull
    ImmutableSet<UserGroupId> getUserGroupIdsByConversations(ImmutableSet<ConversationId> conversationIds);
}
