/*
 * Gives the message and conversation module its data access by combining MessageDAO queries with
 * four Ehcache-backed accessors, for conversations, per-person conversation settings,
 * person-to-person "shares a conversation" relations, and single chat messages. Reads either go
 * straight to the DAO or, for conversations, settings, relations and messages by id, go through an
 * accessor that loads misses from the DAO. Each write goes to the DAO first and then invalidates
 * the cache entries whose data it changed, and some writes then reload a conversation to learn
 * which relation keys to drop. Several participant and user-group updates run inside
 * TransactionHelper together with the "left" change records for the persons who leave.
 */
package de.braretix.onx.message.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.cache.AbstractBiDirectionalCacheAccessor;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractRelationalCacheAccessor;
import de.braretix.onx.common.server.model.HasMoreList;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.business.MessageModelFactory;
import de.braretix.onx.message.business.MessageReadWriteDataService;
import de.braretix.onx.message.integration.persistence.MessageDAO;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversation;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationChange;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationParticipant;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationSettings;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationUserGroup;
import de.braretix.onx.message.integration.persistence.ibatis.DBMailMessageInfo;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessage;
import de.braretix.onx.message.integration.persistence.ibatis.DBMessageCreationModel;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.ConversationReadData;
import de.braretix.onx.message.model.ConversationSettings;
import de.braretix.onx.message.model.MessageLoadDirection;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationChangeType;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.integration.persistence.PersonRelation;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class MessageReadWriteDataServiceImpl implements MessageReadWriteDataService {
  /**
   * Converts DBMessage rows into ChatMessage models, either directly or through
   * _modelFactoryFunction.
   */
  private final MessageModelFactory _modelFactory;
  private final MessageDAO _messageDAO;
  /**
   * Cache of full Conversation models keyed by id; it must be invalidated after any write that
   * changes participants, user groups, title, last message or existence.
   */
  private final ConversationCacheAccessor _conversationCacheAccessor;
  private final ConversationSettingsCacheAccessor _conversationSettingsCacheAccessor;
  /**
   * Null-permeable wrapper around _modelFactory.transform, shared by the message cache accessor
   * and by the list-mapping reads below.
   */
  private final Function<DBMessage, ChatMessage> _modelFactoryFunction;
  /**
   * Cache of each person's set of co-participants; the set changes whenever a conversation's
   * membership changes.
   */
  private final ParticipantsSharingAConversationCacheAccessor _participantsSharingAConversationCacheAccessor;
  private final MessageCacheAccessor _messageCacheAccessor;
  /**
   * Runs the paired DAO writes of participant and user-group updates as one transaction.
   */
  private final TransactionHelper _transactionHelper;

  @Autowired
  public MessageReadWriteDataServiceImpl(
    final EhcacheClient ehcacheClient,
    final MessageModelFactory modelFactory,
    final MessageDAO messageDAO,
    final TransactionHelper transactionHelper)
  {
    // _modelFactory is assigned before the anonymous function is created; applySafe reads it only
    // when called, but keeping the assignment first makes the dependency plain.
    _modelFactory = modelFactory;
    _modelFactoryFunction = new NullPermeableFunction<DBMessage, ChatMessage>() {

      @Override
      protected ChatMessage applySafe(final DBMessage message) {
        return _modelFactory.transform(message);
      }
    };
    _messageDAO = messageDAO;
    // Every accessor gets the same cache client and DAO; each one is bound to its own
    // MessageServiceEhCacheName region, so their entries do not collide.
    _conversationCacheAccessor = new ConversationCacheAccessor(ehcacheClient, messageDAO);
    _conversationSettingsCacheAccessor = new ConversationSettingsCacheAccessor(ehcacheClient, _messageDAO);
    _participantsSharingAConversationCacheAccessor = new ParticipantsSharingAConversationCacheAccessor(ehcacheClient, messageDAO);
    _messageCacheAccessor = new MessageCacheAccessor(ehcacheClient, messageDAO, _modelFactoryFunction);
    _transactionHelper = transactionHelper;
  }

  /**
   * Builds Conversation models for a batch of DB rows with two extra DAO queries for the whole
   * batch, one for participants and one for user groups, rather than one per conversation. Both
   * results are indexed by conversation id and handed to DBConversationToConversationFunction.
   * Maps.uniqueIndex throws IllegalArgumentException if two rows carry the same conversation id,
   * so the input must hold each conversation once.
   */
  @Nonnull
  private static ImmutableMap<ConversationId, Conversation> getConversationMap(
    final ImmutableList<DBConversation> dbConversations, final MessageDAO messageDAO) {
    final Set<ConversationId> conversationIds = dbConversations
      .stream()
      .map(DBConversation.TO_ID)
      .collect(Collectors.toSet());

    final var dbConversationsParticipants = messageDAO.getDBConversationParticipantsByConversationIds(conversationIds);
    // Multimaps.index groups the participant rows by conversation id; a conversation with no rows
    // gets an empty collection from get, not null.
    final var participantsMap = Multimaps.index(dbConversationsParticipants, DBConversationParticipant.TO_CONVERSATION_ID);

    final var dbConversationsUserGroups = messageDAO.getDBConversationUserGroupsByConversationIds(conversationIds);
    final var userGroupMaps = Multimaps.index(dbConversationsUserGroups, DBConversationUserGroup.TO_CONVERSATION_ID);

    final ImmutableList<Conversation> conversations = dbConversations
      .stream()
      .map(new DBConversationToConversationFunction(participantsMap, userGroupMaps))
      .collect(ImmutableList.toImmutableList());

    return Maps.uniqueIndex(conversations, Conversation.TO_ID);
  }

  /**
   * Splits user-group rows by their deleted flag: key false holds active groups and key true
   * deleted ones. Null input and null elements yield nothing, and ImmutableSetMultimap.get on a
   * missing flag returns an empty set, so callers can always ask for both keys. Example: rows (g1,
   * not deleted), (g2, deleted), (g1, not deleted) give false -> {g1}, true -> {g2}.
   */
  @Nonnull
  private static ImmutableSetMultimap<Boolean, UserGroupId> groupUserGroupsByDeletionFlag(
    @Nullable final Collection<DBConversationUserGroup> potentialUserGroups) {
    if (potentialUserGroups == null) {
      return ImmutableSetMultimap.of();
    }
    return potentialUserGroups
      .stream()
      .filter(Objects::nonNull)
      .collect(ImmutableSetMultimap.toImmutableSetMultimap(
        DBConversationUserGroup::isDeleted,
        DBConversationUserGroup::getUserGroupId
      ));
  }

  @Override
  public ImmutableSet<ConversationId> getOneOnOneConversationWithUser(final PersonId currentUser, final PersonId otherUser) {
    return _messageDAO.getOneOnOneConversationWithUser(currentUser, otherUser);
  }

  @Override
  public ImmutableList<Conversation> getAllConversationsByDirectParticipant(final PersonId user) {
    // Converts straight from the DAO rows instead of using the conversation cache, so the result
    // reflects the database at call time.
    return ImmutableList.copyOf(getConversationMap(_messageDAO.getAllConversationsByDirectParticipant(user), _messageDAO).values());
  }

  @Override
  public ConversationId createNewConversation(
    ConversationType type,
    Set<PersonId> participants,
    ImmutableSet<UserGroupId> userGroupIds, String title, DateTime createDate,
    UUID creationId, TenantId tenantId) {

    // The DAO write happens first; the relation cache is cleared only after the new conversation
    // exists.
    final ConversationId newConversationId = _messageDAO.createNewConversation(type, participants, userGroupIds, title, createDate, creationId, tenantId);

    // With a single participant no pair of persons gains a shared conversation, so the relation
    // cache is left as it is; with two or more, every participant's co-participant set is dropped.
    if (participants.size() > 1) {
      _participantsSharingAConversationCacheAccessor.invalidateKeysAndWait(participants);
    }
    return newConversationId;
  }

  @Override
  public ImmutableSet<PersonId> getOneOnOneConversationPartnersByPersonId(PersonId personId) {
    return _messageDAO.getOneOnOneConversationPartnersByPersonId(personId);
  }

  @Override
  public ImmutableMap<ConversationId, Conversation> getConversationsByIds(final Set<ConversationId> conversationIds) {
    // Cache hits come from Ehcache; missing ids are loaded through
    // ConversationCacheAccessor.getFromDatabaseMulti.
    return _conversationCacheAccessor.getMap(conversationIds);
  }

  @Override
  public ImmutableSet<ConversationId> getConversationIdsOfTenant(final TenantId tenantId) {
    return _messageDAO.getConversationIdsOfTenant(tenantId);
  }

  @Override
  public ImmutableMap<ChatMessageId, ChatMessage> getMessagesByIds(
    final ImmutableSet<ChatMessageId> messageIds) {
    return _messageCacheAccessor.getMap(messageIds);
  }

  /**
   * Updates the participant list and records a LEFT change for each removed person in one
   * transaction, then refreshes the caches. The conversation entry is invalidated first, so
   * getSingle reloads it with the new participants. The relation entries of every active and
   * deleted participant are then dropped. If the reload yields no conversation, the affected
   * persons are unknown, so the whole relation cache is cleared.
   */
  @Override
  public void updateConversationParticipants(
    final ConversationId id, final Set<PersonId> removed, final Set<PersonId> added,
    @Nullable final DateTime updateDate) {
    _transactionHelper.doInTransactionWithoutResult(status -> {
      _messageDAO.updateConversationParticipants(id, removed, added, updateDate);
      this.insertConversationChangeForPersonsLeavingConversation(id, removed);
    });
    // Must run after the transaction has finished; if it ran inside, a concurrent read could
    // repopulate the cache from uncommitted data.
    _conversationCacheAccessor.invalidateKey(id);

    final Conversation conversation = _conversationCacheAccessor.getSingle(id);
    if (conversation != null) {
      // The union covers deleted participants as well, so a person just removed loses the stale
      // relation to the remaining members.
      _participantsSharingAConversationCacheAccessor.invalidateKeysAndWait(Sets.union(conversation.getParticipants(), conversation.getDeletedParticipants()));
    } else {
      _participantsSharingAConversationCacheAccessor.invalidateAll();
    }
  }

  /**
   * Only the conversation entry is invalidated here; unlike updateConversationParticipants, the
   * relation cache is not touched by user-group changes.
   */
  @Override
  public void updateConversationUserGroups(
    final ConversationId id, final ImmutableSet<UserGroupId> removed, final ImmutableSet<UserGroupId> added,
    final ImmutableSet<PersonId> removedMembers, @Nullable final DateTime updateDate) {
    _transactionHelper.doInTransactionWithoutResult(status -> {
      _messageDAO.updateConversationUserGroups(id, removed, added, updateDate);
      this.insertConversationChangeForPersonsLeavingConversation(id, removedMembers);
    });
    _conversationCacheAccessor.invalidateKey(id);
  }

  /**
   * All change records share one timestamp from the DAO's chat clock, so persons leaving in one
   * operation are stamped identically. An empty set writes nothing. Callers in this class run it
   * inside their transaction, so the records commit or roll back with the membership change. Each
   * record is written with upsert, so a repeated LEFT for the same person and conversation goes
   * through upsertConversationChange rather than a plain insert.
   */
  @Override
  public void insertConversationChangeForPersonsLeavingConversation(
    final ConversationId conversationId, final Set<PersonId> leavingPersons) {
    final DateTime now = _messageDAO.getChatTime();
    for (final PersonId personId : leavingPersons) {
      _messageDAO.upsertConversationChange(new DBConversationChange(conversationId, personId, now, ConversationChangeType.LEFT));
    }
  }

  @Override
  public HasMoreList<ChatMessage> getMessagesByConversation(
    final ConversationId conversationId,
    final DateTime offset,
    final int intendedLimit,
    final MessageLoadDirection direction) {
    // Asks the DAO for one row more than the caller wants and hands intendedLimit to
    // HasMoreList.fromList; e.g. intendedLimit 20 requests 21 rows. The extra row is how fromList
    // can see that more rows lie beyond the page.
    final int requestedLimit = intendedLimit + 1;
    final HasMoreList<DBMessage> messages =
      HasMoreList.fromList(_messageDAO.getMessagesByConversation(conversationId, offset, requestedLimit, direction), intendedLimit);
    // Only the trimmed sub-list is converted to ChatMessage models, and the has-more flag is
    // carried over unchanged.
    return new HasMoreList<>(messages.getSubList().stream().map(_modelFactoryFunction).collect(ImmutableList.toImmutableList()), messages.isHasMore());
  }

  @Override
  public ImmutableMap<ConversationId, Conversation> getRecentConversationsForUser(final PersonId person,
    final TenantId tenantId, final int offset, final int limit) {
    // The DAO query selects and pages the conversations; their full models are then taken from the
    // conversation cache by id.
    return fromCache(_messageDAO.getRecentConversationsForUser(person, tenantId, offset, limit));
  }

  @Override
  public ImmutableMap<ConversationId, Conversation> getUpdatedConversationsForUser(final PersonId person,
    final TenantId tenantId, final DateTime startingFrom) {
    return fromCache(_messageDAO.getUpdatedConversationsForUser(person, tenantId, startingFrom));
  }

  @Override
  public ImmutableList<DBConversationChange> getRecentConversationChangesForUser(final PersonId person,
    final TenantId tenantId, final DateTime startingFrom) {
    return _messageDAO.getEffectiveConversationChangesSince(person, tenantId, startingFrom);
  }

  @Override
  public ImmutableMap<ConversationId, Conversation> getConversationsForUser(final ConversationType type,
    final PersonId person, final TenantId tenantId, final int offset, final int limit) {
    // Only MULTI_USER_CHAT and ONE_ON_ONE have a DAO query; any other type throws
    // IllegalArgumentException. These results are built fresh from the DAO and do not pass through
    // the cache.
    switch (type) {
      case MULTI_USER_CHAT:
        return getConversationMap(_messageDAO.getMultiUserConversationsForUser(person, tenantId, offset, limit), _messageDAO);
      case ONE_ON_ONE:
        return getConversationMap(_messageDAO.getOneOnOneConversationsForUser(person, tenantId, offset, limit), _messageDAO);
      default:
        throw new IllegalArgumentException("ConversationType " + type + " is unknown");
    }
  }

  @Override
  public ImmutableSet<ConversationId> getConversationIdsForAllUsers() {
    return _messageDAO.getConversationIdsForAllUsers();
  }

  @Override
  public ImmutableMap<ConversationId, ChatMessage> getLatestChatMessage(final Set<ConversationId> conversationIds) {
    // uniqueIndex keys each message by its conversation id and throws IllegalArgumentException if
    // the DAO returns two messages for one conversation, so at most one latest message per
    // conversation is expected.
    return FluentIterable.from(_messageDAO.getLatestChatMessage(conversationIds)).transform(_modelFactoryFunction).uniqueIndex(ChatMessage.TO_CONVERSATION_ID);
  }

  @Override
  public ImmutableList<ChatMessage> getUpdatedMessages(
    final Set<ConversationId> conversationIds,
    @Nullable final DateTime updatedSince,
    final int limit) {
    // Maps each row directly with _modelFactory.transform rather than the null-permeable wrapper
    // used elsewhere.
    return _messageDAO.getUpdatedMessages(conversationIds, updatedSince, limit).stream()
      .map(_modelFactory::transform)
      .collect(ImmutableList.toImmutableList());
  }

  @Override
  public ImmutableList<DBConversationParticipant> getDBConversationParticipantsByConversationIds(
    final Set<? extends ConversationId> conversationIds) {
    return _messageDAO.getDBConversationParticipantsByConversationIds(conversationIds);
  }

  @Override
  public ImmutableSet<PersonId> getDirectParticipantIdsByConversationIds(
    final Set<ConversationId> conversationIds) {
    return _messageDAO.getDirectParticipantIdsByConversationIds(conversationIds);
  }

  @Override
  public ImmutableSet<ConversationId> getUnreadConversationsForPerson(final PersonId personId, final TenantId tenantId) {
    return _messageDAO.getUnreadConversationsForPerson(personId, tenantId);
  }

  @Override
  public ImmutableMap<PersonId, Integer> getUnreadConversationsCountsForPersons(final ImmutableSet<PersonId> personIds) {
    return _messageDAO.getUnreadConversationsCountsForPersons(personIds);
  }

  @Override
  public ImmutableMap<PersonId, Integer> getUnreadMessagesCountsForPersons(final ImmutableSet<PersonId> personIds) {
    return _messageDAO.getUnreadMessagesCountsForPersons(personIds);
  }

  @Override
  public boolean isConversationUnreadForPerson(final ConversationId conversationId,
    final PersonId personId) {
    return _messageDAO.isConversationUnreadForPerson(conversationId, personId);
  }

  @Override
  public ImmutableMap<ConversationId, ConversationReadData> getUnreadMessagesCountForConversations(final PersonId person,
                                                                                                   final ImmutableSet<ConversationId> conversations) {
    return _messageDAO.getUnreadMessagesCountForUser(person, conversations);
  }

  @Override
  public boolean markConversationAsRead(final PersonId person, final ConversationId conversation) {
    return _messageDAO.markConversationAsRead(person, conversation);
  }

  @Override
  public boolean markConversationAsRead(final PersonId person, final ConversationId conversation, final DateTime readTime) {
    return _messageDAO.markConversationAsRead(person, conversation, readTime);
  }

  @Override
  public ImmutableList<DBMailMessageInfo> getUnreadMessagesForMail() {
    return _messageDAO.getUnreadMessagesForMail();
  }

  @Override
  public void markEmailsSent(final SetMultimap<PersonId, ConversationId> participants, final DateTime date) {
    _messageDAO.markEmailsSent(participants, date);
  }

  @Override
  public ImmutableSet<PersonId> fetchParticipantsSharingAConversationWith(final PersonId personId) {
    // Served from the relation cache; misses are loaded through
    // getParticipantsSharingAConversationOfPersons.
    return _participantsSharingAConversationCacheAccessor.getSingle(personId);
  }

  @Override
  public boolean isParticipantOfACommonConversation(final PersonId personId, final PersonId otherPersonId) {
    // Answered from the same relation cache as fetchParticipantsSharingAConversationWith.
    return _participantsSharingAConversationCacheAccessor.isInRelation(personId, otherPersonId);
  }

  @Override
  public void markConversationParticipantsAsDeleted(final Set<PersonId> persons) {
    // The DAO call gives no list of affected conversations, so both caches that hold participant
    // data are cleared entirely.
    _messageDAO.markConversationParticipantsAsDeleted(persons);
    // TODO: invalidate not all but only the relevant conversations
    _participantsSharingAConversationCacheAccessor.invalidateAll();
    _conversationCacheAccessor.invalidateAll();
  }

  /**
   * Changes the custom title of a group conversation. The conversation is read through the cache
   * and passed to InvalidIdServiceException.check before use. Non-group conversations throw
   * IllegalStateException. When the new title equals the current custom title, including both
   * being null, neither the DAO write nor the cache invalidation happens.
   */
  @Override
  public void setConversationTitle(final ConversationId id, final String title) {
    final Conversation conversation = InvalidIdServiceException.check(getConversationsByIds(ImmutableSet.of(id)).get(id));
    if (conversation.getType() != ConversationType.MULTI_USER_CHAT) {
      throw new IllegalStateException("Only title of MULTI_USER_CHAT are allowed to be modified.");
    }
    // Guava's Objects.equal is null-safe, so a conversation without a custom title compares
    // correctly against a null argument.
    if (!com.google.common.base.Objects.equal(conversation.getCustomTitle(), title)) {
      _messageDAO.setConversationTitle(id, title);
      _conversationCacheAccessor.invalidateKey(id);
    }
  }

  @Override
  public ChatMessage insertNewMessage(final DBMessageCreationModel message) {
    // The conversation entry is invalidated after the insert because Conversation carries
    // lastMessageDate, which the new message can change.
    final DBMessage persistedMessage = _messageDAO.insertMessage(message);
    _conversationCacheAccessor.invalidateKey(persistedMessage.getConversationId());
    // Converted with the factory directly; the message cache is not filled here and loads the
    // message on first lookup by id.
    return _modelFactory.transform(persistedMessage);
  }

  @Override
  public ImmutableSetMultimap<PersonId, ConversationId> getConversationIdsByParticipants(Set<PersonId> personIds) {
    return _messageDAO.getConversationIdsByParticipants(personIds);
  }

  @Override
  public HasMoreList<ChatMessage> getAttachmentMessagesByConversation(final ConversationId conversationId,
    final int intendedLimit, final DateTime offset) {
    // Same one-extra-row scheme as getMessagesByConversation, but rows are converted to
    // ChatMessage before fromList trims them; e.g. intendedLimit 10 converts up to 11 messages and
    // keeps at most 10.
    final int requestedLimit = intendedLimit + 1;
    final ImmutableList<ChatMessage> messages = _messageDAO
      .getAttachmentMessagesByConversation(conversationId, requestedLimit, offset)
      .stream()
      .map(_modelFactoryFunction)
      .collect(ImmutableList.toImmutableList());
    return HasMoreList.fromList(messages, intendedLimit);
  }

  @Override
  public HasMoreList<ChatMessage> getAttachmentMessagesByConversationFiltered(final ConversationId conversationId,
                                                                              final int limit, @Nullable final DateTime offset, ImmutableSet<String> contentTypes) {
    // limit + 1 rows are requested for the has-more check; the content-type filter itself is
    // applied by the DAO query.
    ImmutableList<DBMessage> dbMessages =
      this._messageDAO.getAttachmentMessagesByConversationFiltered(conversationId, limit + 1, offset, contentTypes);
    ImmutableList<ChatMessage> messages = dbMessages.stream().map(_modelFactoryFunction).collect(ImmutableList.toImmutableList());
    return HasMoreList.fromList(messages, limit);
  }

  @Override
  public HasMoreList<ChatMessage> getAttachmentMessagesByConversationExcluded(final ConversationId conversationId,
                                                                              final int limit, @Nullable final DateTime offset, ImmutableSet<String> contentTypes) {
    // Mirror of the filtered variant; the DAO excludes the given content types instead of keeping
    // them.
    ImmutableList<DBMessage> dbMessages =
      this._messageDAO.getAttachmentMessagesByConversationExcluded(conversationId, limit + 1, offset, contentTypes);
    ImmutableList<ChatMessage> messages = dbMessages.stream().map(_modelFactoryFunction).collect(ImmutableList.toImmutableList());
    return HasMoreList.fromList(messages, limit);
  }


  /**
   * Looks up settings for each (person, conversation) pair in the multimap. Pairs not in the cache
   * are loaded by ConversationSettingsCacheAccessor.getFromDatabase. Tables.transformValues is a
   * lazy view, so copying it into an ImmutableTable runs ConversationSettings.FROM_DB once per
   * cell rather than on every read.
   */
  @Override
  public ImmutableTable<PersonId, ConversationId, ConversationSettings> getConversationsSettings(
    ImmutableSetMultimap<PersonId, ConversationId> participantConversations) {

    final ImmutableTable<PersonId, ConversationId, DBConversationSettings> dbSettings =
      _conversationSettingsCacheAccessor.getTable(participantConversations);

    return ImmutableTable.copyOf(Tables.transformValues(dbSettings, ConversationSettings.FROM_DB));
  }

  @Override
  public void insertConversationSettings(ConversationSettings settings, DateTime createDate, DateTime modifyDate) {
    final DBConversationSettings dbSettings = new DBConversationSettings(
      settings.getConversationId(),
      settings.getParticipantId(),
      settings.isMuted(),
      settings.isHidden(),
      createDate,
      modifyDate
    );
    _messageDAO.insertConversationSettings(dbSettings);
    // The cache key is the (participant, conversation) pair that the settings accessor uses, so
    // only this one entry is dropped.
    _conversationSettingsCacheAccessor.invalidateKey(settings.getParticipantId(), settings.getConversationId());
  }

  @Override
  public boolean updateConversationSettings(ConversationSettings settings, DateTime modifyDate) {
    // modifyDate is passed as both of the DBConversationSettings timestamps.
    final DBConversationSettings dbSettings = new DBConversationSettings(
      settings.getConversationId(),
      settings.getParticipantId(),
      settings.isMuted(),
      settings.isHidden(),
      modifyDate,
      modifyDate
    );
    boolean result = _messageDAO.updateConversationSettings(dbSettings);
    // The entry is invalidated whatever the DAO reports, so a false result still leaves no cached
    // copy of the pair.
    _conversationSettingsCacheAccessor.invalidateKey(settings.getParticipantId(), settings.getConversationId());
    return result;
  }

  @Override
  public void deleteConversation(ConversationId conversationId) {
    _messageDAO.deleteConversation(conversationId);
    // Only the conversation entry is dropped; messages, settings and relation entries for this
    // conversation are left in their caches.
    _conversationCacheAccessor.invalidateKey(conversationId);
  }

  /**
   * Marks every participant of a conversation as deleted and writes LEFT records for them in one
   * transaction. The conversation is read before the change so the relation invalidation can use
   * the participant sets from before the deletion, which is when they are still complete. An
   * unknown conversation returns early without touching the database.
   */
  @Override
  public void updateConversationParticipantsAsDeletedWithConversation(ConversationId conversationId) {
    final Conversation originalConversation = _conversationCacheAccessor.getSingle(conversationId);
    if (originalConversation == null) {
      return;
    }

    _transactionHelper.doInTransactionWithoutResult(status -> {
      // The DAO returns the persons it actually marked as deleted, and only they get a LEFT
      // record.
      final ImmutableSet<PersonId> deleted = _messageDAO.updateConversationParticipantsAsDeletedWithConversation(conversationId);
      this.insertConversationChangeForPersonsLeavingConversation(conversationId, deleted);
    });
    _conversationCacheAccessor.invalidateKey(conversationId);
    // Uses the pre-update snapshot; a reload here would come after the invalidation above and
    // would show the updated participant state instead.
    _participantsSharingAConversationCacheAccessor.invalidateKeysAndWait(Sets.union(originalConversation.getParticipants(), originalConversation.getDeletedParticipants()));
  }

  /**
   * Marks all user groups of the conversation as deleted and records LEFT for the members given by
   * the caller, since the DAO call does not report them. The cached conversation serves only as an
   * existence check; an unknown id returns without writing. The relation cache is not touched.
   */
  @Override
  public void updateConversationUserGroupsAsDeletedWithConversation(ConversationId conversationId, final ImmutableSet<PersonId> userGroupMembers) {
    final Conversation originalConversation = _conversationCacheAccessor.getSingle(conversationId);
    if (originalConversation == null) {
      return;
    }

    _transactionHelper.doInTransactionWithoutResult(status -> {
      _messageDAO.updateConversationUserGroupsAsDeletedWithConversation(conversationId);
      this.insertConversationChangeForPersonsLeavingConversation(conversationId, userGroupMembers);
    });
    _conversationCacheAccessor.invalidateKey(conversationId);
  }

  @Override
  public void unhideConversation(ConversationId conversationId, Set<PersonId> participants, DateTime modifyDate) {
    _messageDAO.unhideConversation(conversationId, participants, modifyDate);
    // Maps.asMap builds a view that maps each participant to the same conversation; its entries
    // are the (person, conversation) pairs that key the settings cache. Example: participants {p1,
    // p2} with conversation c give the keys (p1, c) and (p2, c).
    Map<PersonId, ConversationId> participantConversations = Maps.asMap(participants, participant -> conversationId);
    _conversationSettingsCacheAccessor.invalidateKeys(participantConversations.entrySet());
  }

  @Override
  public DateTime getChatTime() {
    return _messageDAO.getChatTime();
  }

  @Override
  public ImmutableList<ConversationSettings> getUpdatedConversationSettings(
    final PersonId personId,
    final TenantId tenantId,
    final DateTime since) {
    return _messageDAO.getUpdatedConversationSettingsForUser(personId, tenantId, since).stream()
      .map(ConversationSettings.FROM_DB)
      .collect(ImmutableList.toImmutableList());
  }

  @Override
  @Nonnull
  public ImmutableSet<PersonId> getUpdatedPersonsForUser(final PersonId personId, final TenantId tenantId,
                                                         final DateTime since) {
    return _messageDAO.getUpdatedPersonsForUser(personId, tenantId, since);
  }

  @Override
  @Nonnull
  public ImmutableMap<ConversationId, Conversation> getOneOnOneConversationsWithUpdatedUsers(final PersonId personId,
                                                                                             final TenantId tenantId, final DateTime since) {
    return fromCache(_messageDAO.getOneOnOneConversationsWithUpdatedUsers(personId, tenantId, since));
  }

  /**
   * The DAO rows are used only for their ids; the models returned come from the conversation
   * cache. Ids the cache cannot load are absent from the map.
   */
  @Nonnull
  private ImmutableMap<ConversationId, Conversation> fromCache(final ImmutableList<DBConversation> dbConversations) {
    final Set<ConversationId> conversationIds =
      dbConversations.stream().map(DBConversation::getId).collect(ImmutableSet.toImmutableSet());
    return _conversationCacheAccessor.getMap(conversationIds);
  }

  @Override
  public ImmutableMap<PersonId, DateTime> getConversationReadDates(final ConversationId conversationId,
                                                                   final ImmutableSet<PersonId> participantIds) {
    return _messageDAO.getConversationReadDates(conversationId, participantIds);
  }

  @Override
  public ChatMessage updateMessageAsDeleted(final ChatMessageId messageId, final ChatMessageType messageType) {
    // The message entry is invalidated before the null check, so even when the DAO returns no row
    // the cache holds no stale copy.
    final DBMessage dbMessage = _messageDAO.updateMessageAsDeleted(messageId, messageType);
    _messageCacheAccessor.invalidateKey(messageId);
    if (dbMessage == null) {
      return null;
    }
    // The conversation entry is refreshed too, because a deleted message can change the data held
    // in the conversation model.
    _conversationCacheAccessor.invalidateKey(dbMessage.getConversationId());
    return _modelFactory.transform(dbMessage);
  }

  @Override
  public ImmutableList<AttachmentChatMessage> getMessagesByDocumentIds(
                                                        final ImmutableSet<DriveDocumentId> documentIds) {
    // Any message the factory does not turn into an AttachmentChatMessage is dropped from the
    // result.
    return _messageDAO.getMessagesByDocumentIds(documentIds).stream()
      .map(_modelFactory::transform)
      .filter(msg -> msg instanceof AttachmentChatMessage)
      .map(msg -> (AttachmentChatMessage) msg)
      .collect(ImmutableList.toImmutableList());
  }

  @Override
  public ImmutableMap<ConversationId, TenantId> getAllConversations(int offset, int limit) {
    return _messageDAO.getAllConversations(offset, limit);
  }

  @Override
  public ImmutableList<ConversationId> getAllGroupConversations(int offset, int limit) {
    return _messageDAO.getAllGroupConversations(offset, limit);
  }

  @Override
  public ImmutableSet<PersonId> filterConversationAuthors(final ConversationId conversationId,
                                                          final ImmutableSet<PersonId> authorIdsToFilter) {
    return _messageDAO.filterConversationAuthors(conversationId, authorIdsToFilter);
  }

  @Override
  public ImmutableSet<DBConversationUserGroup> deleteUserGroupsFromAllConversations(final ImmutableSet<UserGroupId> userGroupIds) {
    // Removes the given user groups from every conversation; each conversation named in the DAO's
    // returned rows has its cache entry invalidated. The rows returned to the caller are only
    // those whose deleted flag is false.
    final ImmutableSet<DBConversationUserGroup> dbConversationUserGroups = _messageDAO.deleteUserGroupsFromAllConversations(userGroupIds);
    _conversationCacheAccessor.invalidateKeys(dbConversationUserGroups.stream().map(DBConversationUserGroup::getConversationId).collect(Collectors.toSet()));
    return dbConversationUserGroups.stream().filter(Predicate.not(DBConversationUserGroup::isDeleted)).collect(ImmutableSet.toImmutableSet());
  }

  @Override
  public ImmutableSetMultimap<UserGroupId, ConversationId> getConversationIdsByUserGroupIds(final ImmutableSet<UserGroupId> userGroupIds) {
    return _messageDAO.getConversationIdsByUserGroupIds(userGroupIds);
  }

  @Override
  @Nonnull
  public ImmutableSet<UserGroupId> getUpdatedUserGroupsForUser(final PersonId personId, final TenantId tenantId,
                                                               final DateTime since) {
    return _messageDAO.getUpdatedUserGroupsForUser(personId, tenantId, since);
  }

  @Override
  @Nonnull
  public ImmutableSet<ConversationId> getRecentlyJoinedConversations(final PersonId personId,
                                                                     final TenantId tenantId,
                                                                     final DateTime since) {
    return _messageDAO.getRecentlyJoinedConversations(personId, tenantId, since);
  }

  @Override
  @Nonnull
  public ImmutableSet<UserGroupId> getUserGroupIdsByConversations(final ImmutableSet<ConversationId> conversationIds) {
    return _messageDAO.getUserGroupIdsByConversations(conversationIds);
  }

  /**
   * Cache regions for the accessors: each constant gives the region name and a maximum element
   * count passed to the cache client through EhCacheName.
   */
  public enum MessageServiceEhCacheName implements EhCacheName {
    CONVERSATION("message.conversation", 2000),
    CONVERSATION_SETTINGS("message.conversationSettings", 2000),
    /**
     * The relation region allows 200 elements, against 2000 for the other three.
     */
    PARTICIPANTS_SHARING_A_CONVERSATION(
      "message.participantsSharingAConversation",
      200),
    MESSAGES("message.messages", 2000);

    private final String _prefix;
    private final int _maxElements;

    private MessageServiceEhCacheName(@Nonnull final String prefix, final int maxElements) {
      _prefix = prefix;
      _maxElements = maxElements;
    }

    @Override
    public String getCacheName() {
      return _prefix;
    }

    @Override
    public int getMaxElements() {
      return _maxElements;
    }
  }

  /**
   * Cache of Conversation models by id; misses are loaded in one batch through getConversationMap.
   */
  private static final class ConversationCacheAccessor extends
      AbstractMapLoadingCacheAccessor<MessageServiceEhCacheName, ConversationId, Conversation> {
    private final MessageDAO _messageDAO;

    private ConversationCacheAccessor(@Nonnull final EhcacheClient cache, @Nonnull final MessageDAO messageDAO) {
      super(cache, MessageServiceEhCacheName.CONVERSATION);
      _messageDAO = messageDAO;
    }

    @Override
    protected Map<ConversationId, Conversation> getFromDatabaseMulti(final Set<? extends ConversationId> ids) {
      final ImmutableList<DBConversation> dbConversations = _messageDAO.getDBConversationsByIds(ids);
      // Returning early skips the participant and user-group queries when none of the ids exists.
      if (dbConversations.isEmpty()) {
        return ImmutableMap.of();
      }
      return getConversationMap(dbConversations, _messageDAO);
    }

    @Override
    protected String keyToString(final ConversationId key) {
      // The id's string form is its key in the cache region.
      return key.asString();
    }
  }

  /**
   * Turns one DBConversation into a Conversation using participant and user-group rows that were
   * already loaded and grouped by conversation id, so applying it runs no queries.
   */
  @ParametersAreNonnullByDefault
  private static final class DBConversationToConversationFunction extends NullPermeableFunction<DBConversation, Conversation> {
    private final Multimap<ConversationId, DBConversationParticipant> _participantsMap;
    private final Multimap<ConversationId, DBConversationUserGroup> _userGroupsMap;

    public DBConversationToConversationFunction(
      final Multimap<ConversationId, DBConversationParticipant> participantsMap,
      final Multimap<ConversationId, DBConversationUserGroup> userGroupsMap) {
      _participantsMap = participantsMap;
      _userGroupsMap = userGroupsMap;
    }

    @Override
    protected Conversation applySafe(final DBConversation con) {
      final ConversationId id = con.getId();
      final ConversationType type = con.getType();
      final String title = con.getTitle();
      final DateTime lastMessageDate = con.getLastMessageDate();
      final TenantId tenantId = con.getTenantId();

      // A conversation without participant rows gets an empty collection, which gives empty active
      // and deleted sets.
      final Collection<DBConversationParticipant> participantsFromDB = _participantsMap.get(id);
      final ImmutableSet<PersonId> activeParticipants = filterParticipants(participantsFromDB, false);
      final ImmutableSet<PersonId> deletedParticipants = filterParticipants(participantsFromDB, true);

      final var groupedUserGroupIds = groupUserGroupsByDeletionFlag(_userGroupsMap.get(id));
      // Active user groups come from the false key and deleted ones from the true key of the
      // grouping.
      return new Conversation(id, type, activeParticipants, deletedParticipants,
        groupedUserGroupIds.get(false),
        groupedUserGroupIds.get(true),
        tenantId, title, lastMessageDate);
    }

    /**
     * Returns the person ids of rows whose deleted flag matches the argument; a null collection
     * yields an empty set. Duplicate ids collapse into one entry of the set.
     */
    @Nonnull
    private static ImmutableSet<PersonId> filterParticipants(@Nullable final Collection<DBConversationParticipant> potentialParticipants, boolean deleted) {
      if (potentialParticipants == null) {
        return ImmutableSet.of();
      }
      if (deleted) {
        return potentialParticipants
          .stream()
          .filter(DBConversationParticipant.IS_DELETED)
          .map(DBConversationParticipant.TO_PARTICIPANT_ID)
          .collect(ImmutableSet.toImmutableSet());
      } else {
        return potentialParticipants
          .stream()
          .filter(Predicates.not(DBConversationParticipant.IS_DELETED))
          .map(DBConversationParticipant.TO_PARTICIPANT_ID)
          .collect(ImmutableSet.toImmutableSet());
      }
    }
  }

  /**
   * Cache of DBConversationSettings keyed by (person, conversation) pairs; the settings are
   * converted to the model only after leaving the cache.
   */
  private static final class ConversationSettingsCacheAccessor extends
    AbstractRelationalCacheAccessor<MessageServiceEhCacheName, PersonId, ConversationId, DBConversationSettings> {

    private final MessageDAO _messageDAO;

    private ConversationSettingsCacheAccessor(
      @Nonnull final EhcacheClient cache,
      @Nonnull final MessageDAO messageDAO) {
      super(cache, MessageServiceEhCacheName.CONVERSATION_SETTINGS);
      _messageDAO = messageDAO;
    }

    @Override
    protected String keyToString(final PersonId left, final ConversationId right) {
      // Combines both ids' toString values with an underscore, giving one string per pair.
      return left + "_" + right;
    }

    @Override
    protected Table<? extends PersonId, ? extends ConversationId, ? extends DBConversationSettings> getFromDatabase(ImmutableSetMultimap<PersonId, ConversationId> param) {
      // Receives the pairs to load as a person-to-conversations multimap and returns a table
      // indexed the same way.
      return this._messageDAO.getConversationsSettings(param);
    }
  }

  /**
   * Bidirectional relation cache: each PersonRelation row returned by the DAO adds its to-person
   * to the set of its from-person.
   */
  @ParametersAreNonnullByDefault
  private static class ParticipantsSharingAConversationCacheAccessor extends
      AbstractBiDirectionalCacheAccessor<MessageServiceEhCacheName, PersonId, PersonRelation> {
    private final MessageDAO _messageDao;

    ParticipantsSharingAConversationCacheAccessor(final CacheClient<? super MessageServiceEhCacheName> cache,
      final MessageDAO messageDao) {
      super(cache, MessageServiceEhCacheName.PARTICIPANTS_SHARING_A_CONVERSATION);
      _messageDao = messageDao;
    }

    @Override
    protected PersonId objectToValue(final PersonRelation dbResult) {
      // The to-side of a relation is the value stored under the from-person key.
      return dbResult.getTo();
    }

    @Override
    protected PersonId objectToKey(final PersonRelation dbResult) {
      return dbResult.getFrom();
    }

    @Override
    protected Iterable<? extends PersonRelation> getListFromDatabase(final Set<? extends PersonId> personIds) {
      return _messageDao.getParticipantsSharingAConversationOfPersons(personIds);
    }

    @Override
    protected String keyToString(final PersonId key) {
      // Uses toString, whereas the other two single-key accessors use asString.
      return key.toString();
    }
  }

  /**
   * Cache of ChatMessage models by message id; misses are loaded in batches and converted with the
   * shared null-permeable factory function.
   */
  @ParametersAreNonnullByDefault
  private static final class MessageCacheAccessor extends
      AbstractMapLoadingCacheAccessor<MessageServiceEhCacheName, ChatMessageId, ChatMessage> {
    private final MessageDAO _messageDAO;
    private final Function<DBMessage, ChatMessage> _messageTransformer;

    private MessageCacheAccessor(EhcacheClient cache, MessageDAO messageDAO,
      Function<DBMessage, ChatMessage> messageTransformer) {
      super(cache, MessageServiceEhCacheName.MESSAGES);
      _messageDAO = messageDAO;
      _messageTransformer = messageTransformer;
    }

    @Override
    protected Map<ChatMessageId, ChatMessage> getFromDatabaseMulti(final Set<? extends ChatMessageId> inputs) {
      // Maps.transformValues returns a lazy view, so each message is converted when its value is
      // read from the map, not when the view is created.
      return Maps.transformValues(_messageDAO.getMessagesByIds(inputs), _messageTransformer);
    }

    @Override
    protected String keyToString(final ChatMessageId key) {
      // The message id's string form is its key in the MESSAGES region.
      return key.asString();
    }
  }
}
