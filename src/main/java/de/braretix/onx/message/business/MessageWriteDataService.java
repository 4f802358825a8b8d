package de.braretix.onx.message.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessageCreationModel;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * This is the write side beneath MessageService. No method here takes an authorization context, so
 * callers must check permissions before calling.
 */
@ParametersAreNonnullByDefault
public interface MessageWriteDataService {

	/**
	 * Saves the new message (and attachment, if there is one) to the database
	 * 
	 * @return The ChatMessage for the stored information.
	 */
	@Nonnull
	ChatMessage insertNewMessage(DBMessageCreationModel msg);

	/**
	 * derivedId may be null. changeTime is required here, while participant updates accept a null
	 * one. Returns the id of the created conversation.
	 */
	@Nonnull
	ConversationId createNewConversation(ConversationType conversationType, Set<PersonId> participants, ImmutableSet<UserGroupId> userGroupIds,
			@Nullable String customTitle, DateTime changeTime, @Nullable UUID derivedId,
			TenantId tenantId);

	/**
	 * Updates the conversation participants and inserts a conversation change
	 * for the removed and added participants.
	 */
	void updateConversationParticipants(ConversationId conversationId, Set<PersonId> addedPersonIds, Set<PersonId> removedPersonIds, @Nullable final DateTime changeTime);

	/**
	 * newParticipants is passed alongside the group changes rather than derived from them.
	 */
	void updateConversationUserGroups(ConversationId conversationId, ImmutableSet<UserGroupId> addedUserGroupIds, ImmutableSet<UserGroupId> removedUserGroupIds, ImmutableSet<PersonId> newParticipants,
			@Nullable DateTime changeTime);

	void insertConversationChangeForPersonsLeavingConversation(ConversationId conversationId, Set<PersonId> personIds);

	/**
	 * Marks the conversation as read for the given person
	 * 
	 * @return true if a new entry was saved by this call
	 */
	boolean markConversationAsRead(PersonId personId, ConversationId conversationId);

	/**
	 * This overload sets the read time explicitly instead of leaving it to the implementation.
	 */
	boolean markConversationAsRead(PersonId personId, ConversationId conversationId, DateTime changeTimestamp);

	void markConversationParticipantsAsDeleted(Set<PersonId> personIds);

	/**
	 * Marks all entries for the given persons as cron.emailSent.
	 * 
	 * @param changeTime
	 *            the change time to use for these updates
	 */
	void markEmailsSent(SetMultimap<PersonId, ConversationId> conversationsByPerson, DateTime changeTime);

	void setConversationTitle(ConversationId conversationId, String title);

	void insertConversationSettings(ConversationSettings conversationSettings, DateTime createTime, DateTime updateTime);

	/**
	 * The boolean result reports the outcome of the update.
	 */
	boolean updateConversationSettings(ConversationSettings conversationSettings, DateTime changeTime);

	void deleteConversation(ConversationId conversationId);

	void updateConversationParticipantsAsDeletedWithConversation(final ConversationId conversationId);

	void updateConversationUserGroupsAsDeletedWithConversation(final ConversationId conversationId, final ImmutableSet<PersonId> deletedParticipantIds);

	/**
	 * updatedAt is required and applies to all given persons.
	 */
	void unhideConversation(final ConversationId conversationId, final Set<PersonId> personIds, final DateTime updatedAt);

	/**
	 * The result may be null, so callers must handle a missing message.
	 */
	@CheckForNull
	public ChatMessage updateMessageAsDeleted(ChatMessageId messageId, ChatMessageType messageType);

}
