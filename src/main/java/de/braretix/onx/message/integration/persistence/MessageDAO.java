package de.braretix.onx.message.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversation;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationChange;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationParticipant;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationSettings;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationUserGroup;
import de.braretix.onx.message.integration.persistence.ibatis.DBMailMessageInfo;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessage;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessageCreationModel;
import de.braretix.onx.message.model.ConversationReadData;
import de.braretix.onx.message.model.MessageLoadDirection;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.integration.persistence.PersonRelation;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface MessageDAO {

    /**
     * Insert a complete message.
     * 
     * @param message
     *            Message to be created
     * @return Inserted message
     */
    @Nonnull
    DBMessage insertMessage(DBMessageCreationModel message);

    /**
     * Retrieve messages from a conversation.
     * 
     * @param conversationId
     *            ID of the conversation containing the desired messages
     * @param referenceDate
     *            Fetch messages relative to this date. Pass <code>null</code>
     *            to fetch messages starting from the newest one.
     * @param desiredCount
     *            How many messages to load
     * @param direction
     *            Whether to load messages before, after, or around the
     *            specified <code>referenceDate</code>
     * @return List of messages matching the specified query. The number of
     *         messages may be different from the desired number, depending on
     *         the data stored in the database.
     */
    @Nonnull
    ImmutableList<DBMessage> getMessagesByConversation(
            ConversationId conversationId, @Nullable DateTime referenceDate,
            int desiredCount, MessageLoadDirection direction);

    /**
     * Retrieve all text messages from the specified conversations.
     *
     * @param conversations
     *            IDs of the conversations to retrieve the messages from
     * @return All text messages from the specified conversations
     */
    @Nonnull
    ImmutableList<DBMessage> getTextMessagesByConversations(
            ImmutableSet<ConversationId> conversations);

    /**
     * Retrieve all messages with the provided IDs.
     * 
     * @param messageIds
     *            Message IDs
     * @return a map, keyed by ID
     */
    @Nonnull
    ImmutableMap<ChatMessageId, DBMessage> getMessagesByIds(
            Set<? extends ChatMessageId> messageIds);

    /**
     * Retrieves all One-On-One conversation partners (not groups) by a given
     * personId.
     *
     * @param personId
     *            Person to search conversations for
     *
     * @return All participants for One-On-One conversations with a given person
     */
    @Nonnull
    ImmutableSet<PersonId> getOneOnOneConversationPartnersByPersonId(
            PersonId personId);

    /**
     * Retrieves all the One-On-One conversation ids (not groups) between
     * personId and otherPersonId.
     * 
     * @param personId
     *            The first person Id
     * 
     * @param otherPersonId
     *            The second person id
     * 
     * @return A set of conversation ids between the given people
     */
    @Nonnull
    ImmutableSet<ConversationId> getOneOnOneConversationWithUser(
            PersonId personId, PersonId otherPersonId);

    /**
     * Return all conversations in which the given person is a direct
     * participant.
     * 
     * @param directUserId
     *            the direct participant to look up conversations for
     * @return list of conversations of the given participant
     */
    @Nonnull
    ImmutableList<DBConversation> getAllConversationsByDirectParticipant(
            PersonId directUserId);

    /**
     * Create a new conversation in the DB and add participants.
     * 
     * @param conversationType
     *            Type of the new conversation
     * @param participantIds
     *            A set of (non-null) userIds
     * @param userGroupIds
     *            User groups participating in the conversation
     * @param title
     *            Optional title
     * @param chatTime
     *            creation date as reported by the DB
     * @param groupId
     *            Optional group UUID
     * @param tenantId
     *            Tenant the conversation belongs to
     * @return ID of new conversation
     */
    @Nonnull
    ConversationId createNewConversation(ConversationType conversationType,
            Set<PersonId> participantIds,
            ImmutableSet<UserGroupId> userGroupIds, @Nullable String title,
            DateTime chatTime, @Nullable UUID groupId, TenantId tenantId);

    /**
     * The title is non-null here, unlike createNewConversation, where it is optional.
     */
    void setConversationTitle(ConversationId conversationId, String title);

    /**
     * Retrieve conversations by ID.
     * 
     * @param conversationIds
     *            Non-null set of IDs
     * @return conversation data, with an entry for every id present in the
     *         database
     */
    @Nonnull
    ImmutableList<DBConversation> getDBConversationsByIds(
            Set<? extends ConversationId> conversationIds);

    /**
     * @param conversationIds
     *            A set of (non-null) conversationIds
     * @return A list of all conversation participants of the conversations with
     *         the corresponding conversation PK
     */
    @Nonnull
    ImmutableList<DBConversationParticipant> getDBConversationParticipantsByConversationIds(
            Set<? extends ConversationId> conversationIds);

    /**
     * @param conversationIds
     *            A set of (non-null) conversationIds
     * @return All direct conversation participant IDs of the given
     *         conversations
     * @see #getDBConversationParticipantsByConversationIds(Set)
     */
    @Nonnull
    ImmutableSet<PersonId> getDirectParticipantIdsByConversationIds(
            Set<ConversationId> conversationIds);

    /**
     * @param conversationIds
     *            A set of (non-null) conversationIds
     * @return A list of all conversation usergroups of the conversations with
     *         the corresponding conversation PK
     */
    @Nonnull
    ImmutableList<DBConversationUserGroup> getDBConversationUserGroupsByConversationIds(
            Set<? extends ConversationId> conversationIds);

    /**
     * Adds and removes direct participants in a single call, and either set may be empty. chatTime
     * may be null, as the annotation allows.
     */
    void updateConversationParticipants(ConversationId conversationId,
            Set<PersonId> personIdsToAdd, Set<PersonId> personIdsToRemove,
            @Nullable DateTime chatTime);

    /**
     * User group counterpart of updateConversationParticipants. It takes immutable sets where the
     * participant version takes plain sets.
     */
    void updateConversationUserGroups(ConversationId conversationId,
            ImmutableSet<UserGroupId> userGroupIdsToAdd,
            ImmutableSet<UserGroupId> userGroupIdsToRemove,
            @Nullable DateTime chatTime);

    /**
     * @return A map of (conversation, data) tuples
     * @see ConversationReadData
     */
    @Nonnull
    ImmutableMap<ConversationId, ConversationReadData> getUnreadMessagesCountForUser(
            PersonId personId, Set<? extends ConversationId> conversationIds);

    /**
     * Returns conversations for the given user in chronological order, most
     * recent conversation first.
     */
    @Nonnull
    ImmutableList<DBConversation> getRecentConversationsForUser(
            PersonId personId, TenantId tenantId, int offset, int count);

    /**
     * List all conversations in which the user is an effective participant and
     * that have a {@code last_modified_at} date after the given value.
     */
    @Nonnull
    ImmutableList<DBConversation> getUpdatedConversationsForUser(
            PersonId personId, TenantId tenantId, DateTime since);

    /**
     * Returns the list of multi user conversations, most recent conversation
     * first.
     * 
     * @param count
     *            (maximum) number of conversations to be returned
     */
    @Nonnull
    ImmutableList<DBConversation> getMultiUserConversationsForUser(
            PersonId personId, TenantId tenant, int offset, int count);

    /**
     * Returns the list of 1-on-1 conversations, most recent conversation
     * first.
     * 
     * @param count
     *            (maximum) number of conversations to be returned
     */
    @Nonnull
    ImmutableList<DBConversation> getOneOnOneConversationsForUser(
            PersonId personId, TenantId tenant, int offset, int count);

    /**
     * Takes no person or tenant, so the result is limited by neither.
     */
    @Nonnull
    ImmutableSet<ConversationId> getConversationIdsForAllUsers();

    /**
     * Marks conversation as read
     * 
     * @return <code>true</code> if a row was affected
     */
    boolean markConversationAsRead(PersonId personId,
            ConversationId conversationId);

    /**
     * Marks conversation as read at <tt>readDate</tt>
     *
     * @return <code>true</code> if a row was affected
     */
    boolean markConversationAsRead(PersonId personId,
            ConversationId conversationId, DateTime readDate);

    /**
     * Returns the unread messages to be notified about by mail.
     */
    @Nonnull
    ImmutableList<DBMailMessageInfo> getUnreadMessagesForMail();

    /**
     * Each key is a person and its values are the conversations to mark. A person with three
     * conversations appears as three pairs. chatTime is the time recorded for these marks.
     */
    void markEmailsSent(
            SetMultimap<PersonId, ConversationId> conversationIdsByPersonId,
            DateTime chatTime);

    /**
     * Limited to the given tenant. The count-based methods below take no tenant.
     */
    @Nonnull
    ImmutableSet<ConversationId> getUnreadConversationsForPerson(
            PersonId personId, TenantId tenant);

    /**
     * Counts unread conversations per person, not unread messages. The next method counts
     * messages.
     */
    @Nonnull
    ImmutableMap<PersonId, Integer> getUnreadConversationsCountsForPersons(
            ImmutableSet<PersonId> personIds);

    /**
     * Assembles a map of the number of unread messages for each person.
     * 
     * @param personsIds
     *            Set of ids for which the map will be assembled
     * @return A map of unread counts associated to the specified person ids
     */
    @Nonnull
    ImmutableMap<PersonId, Integer> getUnreadMessagesCountsForPersons(
            ImmutableSet<PersonId> personsIds);

    /**
     * Checks a single conversation and person, without loading any counts.
     */
    boolean isConversationUnreadForPerson(ConversationId conversationId,
            PersonId participantId);

    /**
     * Retrieve the relations of all persons that have common conversations
     * with one of the provided {@code personIds}.
     * 
     * @param personIds
     *            Persons to resolve relations of.
     */
    @Nonnull
    ImmutableList<PersonRelation> getParticipantsSharingAConversationOfPersons(
            Set<? extends PersonId> personIds);

    /**
     * Works on persons across all their conversations.
     * updateConversationParticipantsAsDeletedWithConversation below works on one conversation
     * across all its persons.
     */
    void markConversationParticipantsAsDeleted(Set<PersonId> personIds);

    /**
     * The parameter is named uuids but holds conversation ids. The result is a list, whereas
     * getLastMessageOfConversations returns a map keyed by conversation.
     */
    @Nonnull
    ImmutableList<DBMessage> getLatestChatMessage(Set<ConversationId> uuids);

    /**
     * ifModifiedSince may be null. limit caps the number of messages returned.
     */
    @Nonnull
    ImmutableList<DBMessage> getUpdatedMessages(Set<ConversationId> uuids,
            @Nullable DateTime ifModifiedSince, int limit);

    /**
     * Fetch conversations where persons are effective/public participants.
     * 
     * @param personIds
     *            Persons to get the conversations from
     */
    @Nonnull
    ImmutableSetMultimap<PersonId, ConversationId> getConversationIdsByParticipants(
            Set<PersonId> personIds);

    /**
     * @return The current time according to the SQL database.
     */
    @Nonnull
    DateTime getChatTime();

    /**
     * newestChatTime may be null, and limit caps the size of the result. The Filtered and Excluded
     * variants below take the same arguments plus a set of string values.
     */
    @Nonnull
    ImmutableList<DBMessage> getAttachmentMessagesByConversation(
            ConversationId conversationId, int limit,
            @Nullable DateTime newestChatTime);

    /**
     * Same arguments as getAttachmentMessagesByConversation, plus values to filter by. Compare the
     * Excluded variant, which takes the same set.
     */
    @Nonnull
    ImmutableList<DBMessage> getAttachmentMessagesByConversationFiltered(
            ConversationId conversationId, int limit,
            @Nullable DateTime newestChatTime, ImmutableSet<String> values);

    /**
     * Counterpart of the Filtered variant. It takes the same values set under the opposite name.
     */
    @Nonnull
    ImmutableList<DBMessage> getAttachmentMessagesByConversationExcluded(
            ConversationId conversationId, int limit,
            @Nullable DateTime newestChatTime, ImmutableSet<String> values);

    /**
     * Hands rows one at a time to rowHandler instead of returning a collection, so the full
     * participant set is never returned as one list. The handler runs once per row.
     */
    void iterateOverParticipantsWithRowHandler(
            Consumer<DBConversationParticipant> rowHandler);

    /**
     * Returns nothing, while updateConversationSettings reports success as a boolean.
     */
    void insertConversationSettings(DBConversationSettings createdSettings);

    /**
     * Apply the provided {@code updatedSettings} to the database, referencing
     * the entry by PK.
     * 
     * @param updatedSettings
     * @return <code>true</code> if the update succeeded /
     *         <code>false</code> otherwise
     */
    boolean updateConversationSettings(DBConversationSettings updatedSettings);

    /**
     * Fetch conversation settings for the conversations of all
     * {@code personIds} provided.
     * 
     * @param personIds
     *            Conversation ids keyed by person
     */
    @Nonnull
    ImmutableTable<PersonId, ConversationId, DBConversationSettings> getConversationsSettings(
            ImmutableSetMultimap<PersonId, ConversationId> personIds);

    /**
     * Set the {@code conversationId} as deleted in all participants
     * ({@link DBConversationParticipant#_deleted} = <code>true</code>).
     */
    @Nonnull
    ImmutableSet<PersonId> updateConversationParticipantsAsDeletedWithConversation(
            ConversationId conversationId);

    /**
     * User group counterpart of updateConversationParticipantsAsDeletedWithConversation. It
     * returns the ids of the groups affected.
     */
    @Nonnull
    ImmutableSet<UserGroupId> updateConversationUserGroupsAsDeletedWithConversation(
            ConversationId conversationId);

    /**
     * All arguments are required here, including chatTime, which may be null in the participant
     * and user group update methods.
     */
    void unhideConversation(ConversationId conversationId,
            Set<PersonId> currentPersonIds, DateTime chatTime);

    /**
     * limit bounds the number of ids returned. Callers needing more must call again.
     */
    @Nonnull
    ImmutableSet<ConversationId> getAbandonedConversationsOlderThan(
            DateTime date, int limit);

    /**
     * For every provided conversationId, return the most recent message.
     */
    @Nonnull
    ImmutableMap<ConversationId, DBMessage> getLastMessageOfConversations(
            Set<ConversationId> conversationIds);

    /**
     * Permanently delete all messages from a conversation
     * 
     * @param conversationId
     *            ID of the conversation
     * @return The number of messages affected
     */
    int deleteMessages(ConversationId conversationId);

    /**
     * Permanently delete all conversation settings from a conversation
     * 
     * @param conversationId
     *            ID of the conversation
     * @return The number of settings affected
     */
    int deleteConversationSettings(ConversationId conversationId);

    /**
     * Permanently delete all conversation participants from a conversation
     * 
     * @param conversationId
     *            ID of the conversation
     * @return The number of participants affected
     */
    int deleteParticipants(ConversationId conversationId);

    /**
     * Permanently delete all conversation user groups from a conversation
     * 
     * @param conversationId
     *            ID of the conversation
     * @return The number of user groups affected
     */
    int deleteUserGroups(ConversationId conversationId);

    /**
     * Permanently delete a conversation
     * 
     * @param conversationId
     *            ID of the conversation
     * @return The number of conversations affected
     */
    int deleteConversation(ConversationId conversationId);

    /**
     * (Re)write a conversation change to table.
     */
    void upsertConversationChange(DBConversationChange newChange);

    /**
     * List all conversation changes of the given person and tenant having
     * occurred after a given date. If there are multiple changes for the same
     * conversation, only the most recent one is listed.
     */
    @Nonnull
    ImmutableList<DBConversationChange> getEffectiveConversationChangesSince(
            PersonId personId, TenantId tenantId, DateTime since);

    /**
     * @param effectiveTimeThreshold
     *            Delete all changes older than this
     * @return The number of effectively deleted rows
     */
    int deleteAllConversationChangesBefore(DateTime effectiveTimeThreshold);

    /**
     * List all conversation settings that have a modified date after the given
     * value.
     */
    @Nonnull
    ImmutableList<DBConversationSettings> getUpdatedConversationSettingsForUser(
            PersonId personId, TenantId tenantId, DateTime since);

    /**
     * List all persons that have been modified since a given date.
     */
    @Nonnull
    ImmutableSet<PersonId> getUpdatedPersonsForUser(PersonId personId,
            TenantId tenantId, DateTime since);

    /**
     * Limited by person, tenant and a since date, like the other update queries for a user above.
     */
    @Nonnull
    ImmutableList<DBConversation> getOneOnOneConversationsWithUpdatedUsers(
            PersonId personId, TenantId tenant, DateTime since);

    /**
     * The result is keyed by person, for the participants passed in.
     */
    @Nonnull
    ImmutableMap<PersonId, DateTime> getConversationReadDates(
            ConversationId conversationId, ImmutableSet<PersonId> participants);

    /**
     * Mark message as deleted but do not really remove it from the database.
     * 
     * @return The updated message or null if the message does not exist or is
     *         not available.
     */
    @CheckForNull
    DBMessage updateMessageAsDeleted(ChatMessageId messageId,
            ChatMessageType type);

    /**
     * Looks up messages by drive document ids rather than by conversation.
     */
    @Nonnull
    ImmutableList<DBMessage> getMessagesByDocumentIds(
            ImmutableSet<DriveDocumentId> documentIds);

    /**
     * Pages through conversations of every tenant with offset and limit. Each entry pairs a
     * conversation with its tenant.
     */
    @Nonnull
    ImmutableMap<ConversationId, TenantId> getAllConversations(int offset, int limit);

    /**
     * Paged like getAllConversations, but returns only ids, with no tenant.
     */
    @Nonnull
    ImmutableList<ConversationId> getAllGroupConversations(int offset, int limit);

    /**
     * The only lookup here that lists conversations by tenant alone.
     */
    @Nonnull
    ImmutableSet<ConversationId> getConversationIdsOfTenant(TenantId tenantId);

    /**
     * Takes a set of person ids for one conversation and returns a set of person ids.
     */
    @Nonnull
    ImmutableSet<PersonId> filterConversationAuthors(
            ConversationId conversationId, ImmutableSet<PersonId> personIds);

    /**
     * Covers every conversation at once. It returns the affected rows as DBConversationUserGroup
     * values, not bare ids.
     */
    @Nonnull
    ImmutableSet<DBConversationUserGroup> deleteUserGroupsFromAllConversations(
            ImmutableSet<UserGroupId> userGroupIds);

    /**
     * The parameter is named userGroupUuids but holds UserGroupId values. One group can map to
     * many conversations.
     */
    @Nonnull
    ImmutableSetMultimap<UserGroupId, ConversationId> getConversationIdsByUserGroupIds(
            ImmutableSet<UserGroupId> userGroupUuids);

    /**
     * Uses the same person, tenant and since arguments as getUpdatedPersonsForUser, but returns
     * user group ids.
     */
    @Nonnull
    ImmutableSet<UserGroupId> getUpdatedUserGroupsForUser(PersonId personId,
            TenantId tenantId, DateTime since);

    /**
     * Limited by person, tenant and since, and returns conversation ids only.
     */
    @Nonnull
    ImmutableSet<ConversationId> getRecentlyJoinedConversations(
            PersonId personId, TenantId tenantId, DateTime since);

    /**
     * Returns a flat set with no link back to the conversation each group came from.
     * getConversationIdsByUserGroupIds keeps that pairing.
     */
    @Nonnull
    ImmutableSet<UserGroupId> getUserGroupIdsByConversations(
            ImmutableSet<ConversationId> conversationIds);

}
