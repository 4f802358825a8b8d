package de.braretix.onx.message.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.AttachmentFilter;
import de.braretix.onx.chat.model.ChatAttachment;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.server.model.HasMoreList;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationChange;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.ConversationReadData;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.model.MessageLoadDirection;
import de.braretix.onx.message.model.MessagesSection;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface MessageService {

	/**
	 * Retrieves, or creates and returns, the conversation for the given
	 * participants. On success returns the new or fetched
	 * {@link Conversation}
	 */
	@Nonnull
	public Conversation getOrCreateConversation(ConversationType conversationType, ImmutableSet<PersonId> personIds, ImmutableSet<UserGroupId> userGroupIds, @Nullable String customTitle,
																							@Nullable UUID uuid, AuthorizationCheckContextWithUserId context);

	/**
	 * Updates the participants of the given conversation.
	 */
	void updateConversationParticipants(ConversationId conversationId, @Nullable ImmutableSet<PersonId> addedPersonIds, @Nullable final ImmutableSet<UserGroupId> addedUserGroupIds,
			@Nullable final DateTime changeTime, AuthorizationCheckContextWithUserId context) throws IllegalStateException, InvalidIdServiceException;

	/**
	 * Finds a conversation by id. @throws InvalidIdServiceException if the
	 * object id could not be resolved to an existing object
	 *
	 * @throws PermissionDeniedException
	 *             should the current user not have enough permissions to view
	 *             the conversation
	 */
	@Nonnull
	public Conversation getConversationById(ConversationId conversationId, AuthorizationCheckContext context) throws InvalidIdServiceException, PermissionDeniedException;


	/**
	 * changeTime may be null. Together with limit and direction it selects the page, and the
	 * HasMoreList reports whether more messages lie beyond it.
	 */
	@Nonnull
	HasMoreList<ChatMessage> getMessagesByConversation(ConversationId conversationId,
			@Nullable DateTime changeTime,
			int limit, MessageLoadDirection direction, AuthorizationCheckContext context);

	/**
	 * Unlike the other "updated since" methods, updatedSince may be null here. conversations
	 * limits which conversations are searched.
	 */
	@Nonnull
	ImmutableList<ChatMessage> getUpdatedMessagesForLoggedInUser(AuthorizationCheckContextWithUserId context,
			Set<ConversationId> conversations, @Nullable DateTime updatedSince, int limit);

	/**
	 * Retrieves the most recent conversations with at least one chat entry per
	 * conversation for the currently logged in user @param startIndex and @param
	 * count determine which portion of the results to return. If you requested
	 * conversations changed by other users since you last asked for them you
	 * should request *the same slice* as you requested last time because those
	 * conversations might have changed so much that others are now "before" the
	 * first element of the page. If you make the page the same as the last one
	 * you asked for there might be entries with the same last edit time that
	 * make it onto the page as a duplicate but at least you have all data
	 * available. Each conversation is returned exactly once, no matter if it
	 * contains one message or more chat message entries
	 *
	 */
	@Nonnull
	ImmutableMap<ConversationId, Conversation> getRecentConversationsForLoggedInUser(AuthorizationCheckContextWithUserId context, int startIndex, int count);

	/**
	 * updatedSince is required here, in contrast to getUpdatedMessagesForLoggedInUser.
	 */
	@Nonnull
	ImmutableMap<ConversationId, Conversation> getUpdatedConversationsForLoggedInUser(AuthorizationCheckContextWithUserId context, DateTime updatedSince);

	/**
	 * This is driven by a Kafka consumer and acts for the given person, not a logged-in user.
	 * tenantIds is the person's full tenant set.
	 */
	void updateConversationForTenantChange(PersonId personId, ImmutableSet<TenantId> tenantIds, KafkaConsumerContext consumerContext);

	/**
	 * This returns persistence-level change rows rather than Conversation models.
	 */
	@Nonnull
	ImmutableList<DBConversationChange> getRecentConversationChangesForLoggedInUser(AuthorizationCheckContextWithUserId context, DateTime updatedSince);

	@Nonnull
	ImmutableMap<ConversationId, Conversation> getConversationsForLoggedInUser(ConversationType conversationType, AuthorizationCheckContextWithUserId context,
			int startIndex, int count);

	/**
	 * The result is keyed by conversation id, one ConversationReadData per requested conversation.
	 */
	@Nonnull
	ImmutableMap<ConversationId, ConversationReadData> getUnreadMessagesCountForConversations(AuthorizationCheckContextWithUserId context, ImmutableSet<ConversationId> conversationIds);

	/**
	 * Marks the given conversation as read for the currently logged in user
	 * 
	 * @return the time stamp the marking was performed
	 */
	@Nonnull
	public DateTime markConversationAsRead(AuthorizationCheckContextWithUserId context, ConversationId conversationId);

	/**
	 * Marks the given conversation as read for the given time.
	 * 
	 * @param time
	 *            this is already the "live time" not future source time.
	 */
	public void markConversationAsRead(AuthorizationCheckContextWithUserId context, ConversationId conversationId, DateTime time);

	/**
	 * A null title is allowed. changeTime may be null. Unknown ids raise
	 * InvalidIdServiceException.
	 */
	public void updateMultiUserConversationTitle(AuthorizationCheckContextWithUserId context, ConversationId conversationId, @Nullable String title, @Nullable DateTime changeTime) throws InvalidIdServiceException, IllegalStateException;

	/**
	 * This takes no context parameter, so no per-user permission can be applied here. Callers that
	 * act for a user use getConversationsByIds instead.
	 */
	@Nonnull
	ImmutableMap<ConversationId, Conversation> getConversationsByIdsWithoutAuthorizationCheck(ImmutableCollection<ConversationId> conversationIds);

	@Nonnull
	ImmutableMap<ConversationId, Conversation> getConversationsByIds(ImmutableCollection<ConversationId> conversationIds, AuthorizationCheckContextWithUserId context);

	/**
	 * The person and tenant are given explicitly, with no authorization context, so this can run
	 * outside a user request.
	 */
	int getUnreadConversationsCountForPerson(PersonId personId, TenantId tenantId);

	/**
	 * persons may be null. usersRegisteredAnymoreTitle comes from the caller and is not resolved
	 * here.
	 */
	@Nonnull
	String getConversationTitleForUser(Conversation conversation, PersonId personId, String usersRegisteredAnymoreTitle, @Nullable Map<PersonId, DBPerson> persons);

	/**
	 * This takes the plain AuthorizationCheckContext, so no user id is required.
	 */
	@Nonnull
	ImmutableMap<ConversationId, ChatMessage> getLatestChatMessage(ImmutableCollection<ConversationId> conversationIdList, AuthorizationCheckContext securityContext);

	/**
	 * Adds a chat message - specifically without changing other data -,
	 * validates conversation access, cares about avoiding double entries
	 */
	@Nonnull
	ChatMessage addTextChatMessage(ConversationId conversationId, String message, @Nullable UUID uuid, boolean silent, AuthorizationCheckContextWithUserId context);

	/**
	 * Adds an attachment chat message - specifically without changing other
	 * data -, validates conversation access, cares about avoiding double
	 * entries
	 */
	@Nonnull
	ChatMessage addAttachmentChatMessage(ConversationId conversationId, ChatAttachment attachment, @Nullable UUID uuid, boolean silent, AuthorizationCheckContextWithUserId context);

	/**
	 * Returns the chat messages surrounding the given chat message id.
	 * 
	 * @param messageId
	 *            A message id which is forming the center of the result set.
	 */
	@Nonnull
	MessagesSection getMessagesAroundId(ChatMessageId messageId, int countBefore, AuthorizationCheckContextWithUserId context);

	/**
	 * @param attachmentFilter
	 *            only return a specific type of attachments. Return all
	 *            attachments if null.
	 */
	@Nonnull
	HasMoreList<AttachmentChatMessage> getConversationAttachments(ConversationId conversationId, int count, @Nullable DateTime timestamp, @Nullable AttachmentFilter attachmentFilter,
			AuthorizationCheckContextWithUserId context);

	/**
	 * Returns the chat message for the given id if the user has view
	 * permissions. Throws a {@link PermissionDeniedException} if the user has
	 * no permissions to access the chat message.
	 */
	@Nonnull
	ChatMessage getMessageById(ChatMessageId messageId, AuthorizationCheckContextWithUserId context);

	@Nonnull
	ImmutableMap<ConversationId, ConversationSettings> getConversationsSettingsOrDefaults(ImmutableSet<ConversationId> conversationIds, AuthorizationCheckContextWithUserId context);

	/**
	 * This overload takes no context and works for many persons at once. Its result table is
	 * indexed by person, then conversation.
	 */
	@Nonnull
	public ImmutableTable<PersonId, ConversationId, ConversationSettings> getConversationsSettingsOrDefaults(ImmutableSetMultimap<PersonId, ConversationId> conversationsByPerson);

	void setConversationSettings(ConversationSettings conversationSettings, AuthorizationCheckContextWithUserId context);

	/**
	 * The caller must hold a context with a user id. The conversation is identified only by id.
	 */
	void deleteConversation(ConversationId conversationId, AuthorizationCheckContextWithUserId context);

	/**
	 * The message is returned after deletion, so callers can publish or render it.
	 */
	@Nonnull
	ChatMessage deleteMessage(ChatMessageId chatMessageId, AuthorizationCheckContextWithUserId context);

	@Nonnull
	ImmutableList<ConversationSettings> getUpdatedConversationSettingsForLoggedInUser(AuthorizationContextWithUserId context, DateTime updatedSince);

	/**
	 * removedConversationIds lets the caller name conversations it already knows were removed.
	 */
	@Nonnull
	ImmutableSet<PersonId> getUpdatedPersonsForLoggedInUser(AuthorizationContextWithUserId context, ImmutableSet<ConversationId> removedConversationIds, DateTime updatedSince);

	@Nonnull
	ImmutableSet<UserGroupId> getUpdatedUserGroupsForLoggedInUser(AuthorizationContextWithUserId context, ImmutableSet<ConversationId> removedConversationIds, DateTime updatedSince);

	/**
	 * Returns all conversations the current user recently joined.
	 */
	@Nonnull
	ImmutableSet<ConversationId> getRecentlyJoinedConversations(AuthorizationContextWithUserId context, DateTime updatedSince);

	@Nonnull
	ImmutableMap<ConversationId, Conversation> getOneOnOneConversationsWithUpdatedUsersForLoggedInUser(AuthorizationContextWithUserId context, DateTime updatedSince);

	/**
	 * This is the time source for chat timestamps, which is why it is never null.
	 */
	@Nonnull
	DateTime getChatTime();

	/**
	 * sendingPerson is given explicitly rather than taken from a context. conversationIds may be
	 * any Collection, including an empty one.
	 */
	void createAndSendSystemMessageForDeletedPersons(PersonId sendingPerson, Collection<ConversationId> conversationIds);

	/**
	 * There is no authorization context, so nothing restricts this to the caller's own
	 * conversations. It removes every conversation of the tenant.
	 */
	void deleteAllConversationsForTenantUnauthorized(TenantId tenantId);

	/**
	 * Loads the authors of all messages of a conversation and checks whether all of them lie in the passed set.
	 * @param conversationId The id for the conversation
	 * @param personIds The referenced set of persons.
	 * @throws InvalidIdServiceException See {@link InvalidIdServiceException}
	 */
	void checkAuthorsOfConversation(ConversationId conversationId, ImmutableSet<PersonId> personIds) throws InvalidIdServiceException;
}
