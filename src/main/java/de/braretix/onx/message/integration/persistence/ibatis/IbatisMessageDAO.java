/*
 * Persists chat conversations and their messages, attachments, participants, user groups,
 * per-person settings and change records through iBATIS, as the MessageDAO implementation.
 * Statements of the "Message" map are reached two ways: through the IbatisStatementBuilder, and
 * through IbatisDAOUtil calls on the SqlMapClient with the NAMESPACE prefix. Writes that need
 * several statements, such as a message with its attachment, a new conversation with its members,
 * or a swap of participants or user groups, run inside TransactionHelper blocks. Timestamps that
 * callers do not supply come from getChatTime, which asks the database for its current time.
 * Creation with a caller-given id treats an affected-row count of zero as a duplicate and throws.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.integration.persistence.DBConversationAlreadyExists;
import de.braretix.onx.common.integration.persistence.DBMessageAlreadyExists;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.integration.persistence.MessageDAO;
import de.braretix.onx.message.model.ConversationReadData;
import de.braretix.onx.message.model.MessageLoadDirection;
import de.braretix.onx.message.shared.model.ChatAttachmentId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.integration.persistence.PersonRelation;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class IbatisMessageDAO implements MessageDAO {
    /**
     * Read date that is used for all participants that have been added to a conversation.
     */
    public static final DateTime READ_DATE_FOR_NEWLY_ADDED_PARTICIPANTS =
            new LocalDate(1970, 1, 1).toDateTimeAtStartOfDay();

    /**
     * Prepended to statement ids for the IbatisDAOUtil calls; the trailing dot joins map name and
     * id, so "insertNewConversation" is addressed as "Message.insertNewConversation".
     */
    private static final String NAMESPACE = "Message.";

    /**
     * Used only through the IbatisDAOUtil helpers; every other statement in this class goes
     * through _ibatisStatementBuilder.
     */
    private final SqlMapClient _sqlMapper;
    /**
     * Wraps the writes that span several statements; doInTransaction hands back the lambda's
     * return value, while doInTransactionWithoutResult returns nothing.
     */
    private final TransactionHelper _transactionHelper;
    /**
     * Built once in the constructor and shared by all methods; it takes bare statement names
     * without the NAMESPACE prefix.
     */
    private final IbatisStatementBuilder _ibatisStatementBuilder;

    /**
     * Spring injects all three dependencies, and the qualifier picks the SqlMapClient bean named
     * "sqlMapClient".
     */
    @Autowired
    public IbatisMessageDAO(
            @Qualifier("sqlMapClient") SqlMapClient sqlMapper,
            TransactionHelper transactionHelper,
            StatementBuilderFactory statementBuilderFactory
    ) {
        _sqlMapper = sqlMapper;
        _transactionHelper = transactionHelper;
        // The builder addresses the same "Message" statements that NAMESPACE prefixes for direct
        // SqlMapClient calls.
        _ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("Message");
    }

    /**
     * Inserts the message row, points the conversation's last-message fields at it and, when
     * present, stores its attachment, all in one transaction. The returned DBMessage carries the
     * final id, equal create and modify dates, and the attachment if one was stored.
     */
    @Override
    public DBMessage insertMessage(final DBMessageCreationModel message) {
        return _transactionHelper.doInTransaction(status -> {
            final UUID creationId = message.getCreationId();

            // A caller-supplied creation id goes through the insert-with-given-id path, which
            // throws DBMessageAlreadyExists when the id is already taken. Without one, a random id
            // is generated.
            final DBMessage insertedMessage = creationId != null
                                              ? internalInsertMessageWithGivenId(message, new ChatMessageId(creationId))
                                              : internalInsertMessage(message);

            final DBChatAttachmentCreationModel attachmentCreationModel = message.getAttachment();
            // The attachment is stored with the id and create date of the message just inserted,
            // so both rows share one timestamp. If any step fails, the transaction rolls back the
            // message, the conversation's last-message update and the attachment together.
            if (attachmentCreationModel != null) {
                final DBChatAttachment attachment =
                        insertAttachment(attachmentCreationModel, insertedMessage.getId(), insertedMessage.getCreateDate());
                // Only the in-memory object is linked here; the attachment row itself was already
                // written by insertAttachment.
                insertedMessage.setAttachment(attachment);
            }

            return insertedMessage;
        });
    }

    /**
     * This builds the row for a new message from the creation model, without an id; callers set
     * the id before inserting.
     */
    @Nonnull
    private DBMessage createDBMessage(final DBMessageCreationModel messageCreationModel) {
        final DBMessage message = new DBMessage();

        // Conversation, sender, type and text are copied as given; nothing here checks that the
        // conversation exists.
        message.setConversationId(messageCreationModel.getConversationId());
        message.setSentFrom(messageCreationModel.getSentFrom());
        message.setType(messageCreationModel.getType());
        message.setMessage(messageCreationModel.getMessage());

        // When the model has no create date, the database clock is used instead of the JVM clock.
        // Create and modify date always start out equal.
        final DateTime createDate = MoreObjects.firstNonNull(messageCreationModel.getCreateDate(), getChatTime());
        // The firstNonNull call just above evaluates both of its arguments before it runs, so
        // getChatTime queries the database even when the model already supplies a create date.
        message.setCreateDate(createDate);
        message.setModifyDate(createDate);
        return message;
    }

    /**
     * The attachment gets its own random id and is inserted right away, linked to the given
     * message id and create date.
     */
    @Nonnull
    private DBChatAttachment insertAttachment(
                                                      final DBChatAttachmentCreationModel attachmentCreationModel,
                                                      final ChatMessageId messageId,
                                                      final DateTime createDate
    ) {
        // Every field except id, message id and create date is copied from the creation model
        // unchanged.
        final DBChatAttachment attachment = new DBChatAttachment();
        // A fresh random id is used on each call, so inserting the same creation model twice gives
        // two attachments with different ids.
        attachment.setId(ChatAttachmentId.random());
        attachment.setMessageId(messageId);
        attachment.setDocumentId(attachmentCreationModel.getDocumentId());
        attachment.setDocumentVersionId(attachmentCreationModel.getDocumentVersionId());
        attachment.setFilename(attachmentCreationModel.getFilename());
        attachment.setSize(attachmentCreationModel.getSize());
        attachment.setContentType(attachmentCreationModel.getContentType());
        attachment.setVersion(attachmentCreationModel.getVersion());
        attachment.setAttachmentType(attachmentCreationModel.getAttachmentType());
        attachment.setImageWidth(attachmentCreationModel.getImageWidth());
        attachment.setImageHeight(attachmentCreationModel.getImageHeight());
        attachment.setCreateDate(createDate);
        // The same object passed to the insert is returned, so the caller sees exactly the values
        // that were handed to the statement.
        _ibatisStatementBuilder.insert("insertNewAttachment").param(attachment);
        return attachment;
    }

    /**
     * Random-id path of insertMessage: it builds the row, assigns a random id, inserts it and then
     * updates the conversation. It has no duplicate check; only the given-id path throws
     * DBMessageAlreadyExists.
     */
    @Nonnull
    private DBMessage internalInsertMessage(final DBMessageCreationModel messageCreationModel) {
        final DBMessage message = createDBMessage(messageCreationModel);
        // The id is set before the insert, so one id is used both for the message row and for the
        // conversation's last-message id.
        message.setId(ChatMessageId.random());

        // A plain insert whose result is not inspected, unlike the given-id variant, which reads
        // the affected row count.
        _ibatisStatementBuilder.insert("insertNewConversationMessage").param(message);

        // The conversation's last-message date and id are set to this message's values after its
        // row is inserted.
        updateConversationSetLastMessageDatesAndId(message.getConversationId(), message.getId(), message.getCreateDate());
        return message;
    }

    /**
     * Writes message_date and message_id onto the conversation whose id is conversation_id.
     * Callers pass the message's own create date, so the conversation's last-message date equals
     * that message's date.
     */
    private void updateConversationSetLastMessageDatesAndId(
            final ConversationId conversationId, final ChatMessageId messageId, final DateTime createDate
    ) {
        _ibatisStatementBuilder.update("updateConversationSetLastMessageDatesAndId")
                .param("message_date", createDate, "message_id", messageId, "conversation_id",
                        conversationId);
    }

    /**
     * Given-id path of insertMessage; the id comes from the creation model's creation id, so a
     * repeated request with the same id is detected instead of stored twice.
     */
    @Nonnull
    private DBMessage internalInsertMessageWithGivenId(
                                                       final DBMessageCreationModel messageCreationModel,
                                                       final ChatMessageId creationId
    ) {
        final DBMessage message = createDBMessage(messageCreationModel);
        // The caller's id takes the place of a random one; the rest of the row is built exactly as
        // on the random path.
        message.setId(creationId);

        // A result of zero rows is treated as "a message with this id already exists". In that
        // case the conversation's last-message fields are left untouched and the exception aborts
        // the surrounding transaction.
        final Integer rowNum = _ibatisStatementBuilder.update("insertNewConversationMessageWithGivenId")
                .param(message);
        // The row count is unboxed here, so the statement must return a count and never null.
        if (rowNum > 0) {
            updateConversationSetLastMessageDatesAndId(message.getConversationId(), message.getId(), message.getCreateDate());
        } else {
            // The exception names the rejected id, so the caller can tell which message already
            // existed.
            throw new DBMessageAlreadyExists(creationId);
        }

        return message;
    }

    /**
     * Returns a map from id to message for the rows found; an id without a row is absent from the
     * map, which updateMessageAsDeleted relies on when it checks the lookup for null.
     */
    @Override
    public ImmutableMap<ChatMessageId, DBMessage> getMessagesByIds(final Set<? extends ChatMessageId> messageIds) {
        return _ibatisStatementBuilder.select("getMessagesByIds")
                .partition(messageIds)
                .asMap("id", null);
    }

    /**
     * Uses IbatisDAOUtil with the NAMESPACE-prefixed id rather than the statement builder; the
     * person id is the only parameter, under "personId".
     */
    @Override
    public ImmutableSet<PersonId> getOneOnOneConversationPartnersByPersonId(final PersonId personId) {
        return IbatisDAOUtil.wrappedQueryForImmutableSet(_sqlMapper, NAMESPACE + "getOneOnOneConversationPartnersByPersonId",
                ImmutableMap.of("personId", personId));
    }

    /**
     * The result is a set, so it is empty when the two persons share no one-on-one conversation
     * and holds several ids if the statement finds several.
     */
    @Override
    public ImmutableSet<ConversationId> getOneOnOneConversationWithUser(final PersonId currentUser, final PersonId otherUser) {
        return _ibatisStatementBuilder.select("getOneOnOneConversationWithUser")
                .param("currentUser", currentUser, "otherUser", otherUser)
                .asSet();
    }

    /**
     * Only the person id is passed, under "personId"; which participants count as direct is
     * decided by the statement.
     */
    @Override
    public ImmutableList<DBConversation> getAllConversationsByDirectParticipant(final PersonId user) {
        return _ibatisStatementBuilder.select("getAllConversationsByDirectParticipant")
                .param("personId", user)
                .asList();
    }

    /**
     * Both branches open their own transaction, so the conversation row, its participants and its
     * user groups are written inside one block. The title may be null, which is why the parameter
     * map is a HashMap.
     */
    @Override
    public ConversationId createNewConversation(
            final ConversationType type,
            final Set<PersonId> participants,
            final ImmutableSet<UserGroupId> userGroupIds,
            @Nullable final String title,
            final DateTime createDate,
            @Nullable final UUID creationId,
            final TenantId tenantId
    ) {
        // With a creation id the conversation gets that id and fails with
        // DBConversationAlreadyExists on a repeat. Without one, a random id is used.
        return creationId != null
               ? internalCreateNewConversationWithGivenId(new ConversationId(creationId), type, participants, userGroupIds, title,
                createDate, tenantId)
               : internalCreateNewConversation(type, participants, userGroupIds, title, createDate, tenantId);
    }

    /**
     * Random-id path of createNewConversation; the generated id is returned once all three inserts
     * inside the transaction have run.
     */
    @Nonnull
    private ConversationId internalCreateNewConversation(
            final ConversationType type,
            final Set<PersonId> participants,
            final ImmutableSet<UserGroupId> userGroupIds,
            @Nullable final String title,
            final DateTime createDate,
            final TenantId tenantId
    ) {
        return _transactionHelper.doInTransaction(status -> {
            // A random id is generated inside the transaction. The conversation row is inserted
            // before participants and user groups that reference it.
            final ConversationId conversationId = ConversationId.random();
            // This map is used for the conversation insert only; participants and user groups get
            // their own parameter maps.
            final HashMap<String, Object> conversationParams =
                    createConversationMap(conversationId, type, title, createDate, tenantId);

            // A plain insert whose row count is not checked, unlike the given-id path.
            IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertNewConversation", conversationParams);
            // Participants are inserted with the conversation's create date and without an
            // emptiness check, so the participant statement runs even for an empty set.
            insertConversationParticipants(conversationId, participants, createDate);
            // User groups go through the "added" helper, which returns early on an empty set and
            // otherwise deletes matching rows first; for a conversation with a freshly generated
            // id that delete has nothing to remove.
            insertAddedConversationUserGroups(conversationId, userGroupIds, createDate);
            return conversationId;
        });
    }

    /**
     * Given-id path of createNewConversation: the id comes from the caller's creation id, and a
     * repeated call with the same id fails instead of creating a second conversation.
     */
    @Nonnull
    private ConversationId internalCreateNewConversationWithGivenId(
            final ConversationId id,
            final ConversationType type,
            final Set<PersonId> participants,
            final ImmutableSet<UserGroupId> userGroupIds,
            @Nullable final String title,
            final DateTime createDate,
            final TenantId tenantId
    ) {
        return _transactionHelper.doInTransaction(status -> {
            // The same five-key map as on the random path, with the caller's id under "id".
            final HashMap<String, Object> conversationParams = createConversationMap(id, type, title, createDate, tenantId);

            // The statement runs through wrappedUpdate instead of wrappedInsert so that its
            // affected row count is available for the duplicate check below.
            final int numRows = IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "insertNewConversationWithGivenId",
                    conversationParams);
            // Zero affected rows means a conversation with this id already exists. Participants
            // and user groups are only inserted after the conversation row was actually written.
            if (numRows > 0) {
                // Participants and groups receive the conversation's create date as their own
                // create date.
                insertConversationParticipants(id, participants, createDate);
                insertAddedConversationUserGroups(id, userGroupIds, createDate);
                return id;
            } else {
                // The exception carries the id that was already taken; no participants or user
                // groups are written for it.
                throw new DBConversationAlreadyExists(id);
            }
        });
    }

    /**
     * A HashMap is used because title may be null and an ImmutableMap would reject a null value.
     * The five keys are the parameters of both conversation insert statements.
     */
    @Nonnull
    private HashMap<String, Object> createConversationMap(
            final ConversationId id, final ConversationType type, @Nullable final String title, final DateTime createDate,
            final TenantId tenantId
    ) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("type", type);
        map.put("title", title);
        map.put("createDate", createDate);
        map.put("tenantId", tenantId);
        return map;
    }

    /**
     * Passes conversationId, limit and, when given, offset to one of two statements chosen by
     * direction.
     */
    @Override
    public ImmutableList<DBMessage> getMessagesByConversation(
            final ConversationId conversationId,
            final DateTime offset,
            final int limit,
            final MessageLoadDirection direction
    ) {
        final ImmutableMap.Builder<String, Object> paramsBuilder = ImmutableMap.builder();
        paramsBuilder.put("conversationId", conversationId);
        // limit is passed as it is; no range check is made here, so zero or negative values reach
        // the statement unchanged.
        paramsBuilder.put("limit", limit);
        // A null offset leaves the key out of the parameter map, because ImmutableMap rejects null
        // values.
        if (offset != null) {
            paramsBuilder.put("offset", offset);
        }

        // Only LOAD_NEWER_MESSAGES uses the created-after statement. Every other direction falls
        // through to the default statement.
        switch (direction) {
            // Example: LOAD_NEWER_MESSAGES with offset T runs the created-after statement with
            // conversationId, limit and offset T.
            case LOAD_NEWER_MESSAGES:
                return _ibatisStatementBuilder.select("getMessagesByConversationCreatedAfter")
                        .param(paramsBuilder.build())
                        .asList();
            // Every other value of MessageLoadDirection lands here with the identical parameter
            // map; a new direction that needs its own statement needs its own case above.
            default:
                return _ibatisStatementBuilder.select("getMessagesByConversation")
                        .param(paramsBuilder.build())
                        .asList();
        }
    }

    /**
     * The conversation ids are partitioned under "conversationIds", and the map holding the fixed
     * messageType is passed alongside them.
     */
    @Override
    public ImmutableList<DBMessage> getTextMessagesByConversations(final ImmutableSet<ConversationId> conversationIds) {
        // Only messages of type CHAT_MESSAGE are requested.
        return _ibatisStatementBuilder.select("getTextMessagesByConversations")
                .partition("conversationIds", conversationIds,
                        ImmutableMap.of("messageType", ChatMessageType.CHAT_MESSAGE))
                .asList();
    }

    /**
     * The ids go straight to partition without an emptiness check, and the rows are returned as a
     * list.
     */
    @Override
    public ImmutableList<DBMessage> getLatestChatMessage(final Set<ConversationId> conversationIds) {
        return _ibatisStatementBuilder.select("getLatestChatMessage")
                .partition(conversationIds)
                .asList();
    }

    /**
     * The limit and the optional updatedSince travel in the extra map next to the partitioned
     * conversation ids.
     */
    @Override
    @Nonnull
    public ImmutableList<DBMessage> getUpdatedMessages(
            final Set<ConversationId> conversationIds,
            @Nullable final DateTime updatedSince,
            final int limit
    ) {
        // An empty set returns at once without querying, so the partitioned statement is never run
        // with no ids.
        if (conversationIds.isEmpty()) {
            return ImmutableList.of();
        }
        final ImmutableMap.Builder<String, Object> params = ImmutableMap.builder();
        params.put("limit", limit);
        // ImmutableMap rejects null values, so a null updatedSince is expressed by omitting the
        // key.
        if (updatedSince != null) {
            params.put("updatedSince", updatedSince);
        }
        // selectDbSpecific is used here instead of select, the same choice the filtered and
        // excluded attachment queries make.
        return _ibatisStatementBuilder.selectDbSpecific("getUpdatedMessages")
                .partition("conversationIds", conversationIds, params.build())
                .asList();
    }

    /**
     * Each DBConversationReadData row is copied field by field into a ConversationReadData, so the
     * map values do not expose the database class.
     */
    @Override
    public ImmutableMap<ConversationId, ConversationReadData> getUnreadMessagesCountForUser(
            final PersonId person,
            final Set<? extends ConversationId> conversationIds) {

        // The result is keyed by conversation id; each value carries the read date and unread
        // count of the given person.
        return _ibatisStatementBuilder.select("getUnreadMessageCountForUser")
                .partition("conversations", conversationIds, "personId", person)
                .asMap(DBConversationReadData::getConversationId,
                        db -> new ConversationReadData(db.getParticipantId(), db.getConversationId(), db.getReadDate(),
                                db.getUnreadCount()));
    }

    /**
     * Uses the IbatisDAOUtil partition helper with IDS_TO_IBATIS_LIST as the parameter function,
     * instead of the statement builder.
     */
    @Override
    public ImmutableList<DBConversation> getDBConversationsByIds(final Set<? extends ConversationId> conversationIds) {
        return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(_sqlMapper, NAMESPACE + "getDBConversationsByIds",
                conversationIds,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    /**
     * Same access style as getDBConversationsByIds; the participant rows of all given
     * conversations come back in one list.
     */
    @Override
    public ImmutableList<DBConversationParticipant> getDBConversationParticipantsByConversationIds(
            final Set<? extends ConversationId> conversationIds) {
        return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(_sqlMapper,
                NAMESPACE + "getDBConversationParticipantsByConversationIds", conversationIds,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    /**
     * Returns a set, so a person taking part in several of the given conversations appears once.
     */
    @Override
    public ImmutableSet<PersonId> getDirectParticipantIdsByConversationIds(final Set<ConversationId> conversationIds) {
        return _ibatisStatementBuilder.select("getDirectParticipantIdsByConversationIds")
                .partition(conversationIds)
                .asSet();
    }

    /**
     * The user group rows of all given conversations come back in one list, in the order the
     * statement yields them.
     */
    @Override
    public ImmutableList<DBConversationUserGroup> getDBConversationUserGroupsByConversationIds(
            final Set<? extends ConversationId> conversationIds
    ) {
        return _ibatisStatementBuilder.select("getDBConversationUserGroupsByConversationIds")
                .partition(conversationIds)
                .asList();
    }

    /**
     * Replaces participants of one conversation inside a single transaction; updateDate, which may
     * be null, serves as the modify date for removals and as the create date for additions.
     */
    @Override
    public void updateConversationParticipants(
            final ConversationId id,
            final Set<PersonId> removed,
            final Set<PersonId> added,
            @Nullable final DateTime updateDate
    ) {
        // Removals run before additions in one transaction. A person in both sets is first marked
        // deleted, then physically deleted, then re-inserted, so they end up an active
        // participant.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            deleteConversationParticipantsByConversationId(id, removed, updateDate);
            insertAddedConversationParticipants(id, added, updateDate);
        });
    }

    /**
     * updateDate, which may be null, becomes the modify date of removed groups and the create date
     * of added ones.
     */
    @Override
    public void updateConversationUserGroups(
            final ConversationId id,
            final ImmutableSet<UserGroupId> removed,
            final ImmutableSet<UserGroupId> added,
            @Nullable final DateTime updateDate
    ) {
        // Same order as for participants: removed groups are marked first, then added groups are
        // deleted and re-inserted. A group in both sets ends up present.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // Removed groups pass through the builder's partition, unlike removed participants,
            // which go to one IbatisDAOUtil call as a single list.
            deleteConversationUserGroupByConversationId(id, removed, updateDate);
            // insertAddedConversationUserGroups opens its own doInTransactionWithoutResult block
            // inside this one.
            insertAddedConversationUserGroups(id, added, updateDate);
        });
    }

    /**
     * Despite its name, this issues the markConversationParticipantsDeletedByConversationId
     * statement rather than a delete statement.
     */
    private void deleteConversationParticipantsByConversationId(
            final ConversationId id,
            final Set<PersonId> removed,
            @Nullable final DateTime modifyDate
    ) {
        // An empty set skips the statement entirely, so no statement is built with an empty id
        // list.
        if (removed.isEmpty()) {
            return;
        }
        // A HashMap is needed because modifyDate may be null and ImmutableMap rejects null values.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("conversationId", id);
        params.put("removed", IbatisDAOUtil.toIbatisList(removed));
        params.put("modifyDate", modifyDate);
        IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "markConversationParticipantsDeletedByConversationId", params);
    }

    /**
     * Flags the removed user groups of one conversation, passing the removed ids for partitioning
     * with the conversation id and modify date beside them.
     */
    private void deleteConversationUserGroupByConversationId(
            final ConversationId id,
            final ImmutableSet<UserGroupId> removed,
            @Nullable final DateTime modifyDate
    ) {
        // An empty set skips the partitioned update.
        if (removed.isEmpty()) {
            return;
        }
        // A HashMap again, because modifyDate may be null.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("conversationId", id);
        params.put("modifyDate", modifyDate);
        _ibatisStatementBuilder.update("markConversationUserGroupsDeletedByConversationId")
                .partition("removed", removed, params);
    }

    /**
     * Used for additions to an existing conversation, while both creation paths call
     * insertConversationParticipants directly.
     */
    private void insertAddedConversationParticipants(
            final ConversationId id,
            final Set<PersonId> added,
            @Nullable final DateTime createDate
    ) {
        // An empty set does nothing, and no delete runs for it either.
        if (added.isEmpty()) {
            return;
        }
        // need to remove possibly existing "deleted" DBConversationParticipant objects before inserting any added
        IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "deleteConversationParticipantsByConversationId",
                ImmutableMap.of("conversationId", id, "removed", IbatisDAOUtil.toIbatisList(added)));

        // The fresh rows use createDate, so a re-added person gets the update date instead of the
        // date their deleted row had.
        insertConversationParticipants(id, added, createDate);
    }

    /**
     * Inserts all given persons as participants of one conversation with a single IbatisDAOUtil
     * insert, passing the ids as an iBATIS list.
     */
    private void insertConversationParticipants(
            final ConversationId id,
            final Set<PersonId> participants,
            @Nullable final DateTime createDate
    ) {
        // createDate may be null and is passed through unchanged. The participant set is not
        // checked for emptiness here, unlike the "added" variants.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("conversationId", id);
        params.put("participants", IbatisDAOUtil.toIbatisList(participants));
        params.put("createDate", createDate);

        IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertConversationParticipants", params);
    }

    /**
     * Shared by conversation creation and updateConversationUserGroups; the added ids go to both
     * statements through partition, with the conversation id and create date alongside.
     */
    private void insertAddedConversationUserGroups(
            final ConversationId id,
            final ImmutableSet<UserGroupId> added,
            @Nullable final DateTime createDate
    ) {
        // An empty set does nothing, and no transaction is opened.
        if (added.isEmpty()) {
            return;
        }
        // The delete and the insert run inside one transaction block, so removed duplicates and
        // new rows are applied together.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // need to remove possibly already existing DBConversationUserGroup objects before inserting the added ones
            _ibatisStatementBuilder.delete("deleteConversationUserGroupsByConversationId")
                    .partition("removed", added, "conversationId", id);

            // A HashMap because createDate may be null; the group ids themselves are passed
            // separately under "userGroups".
            final HashMap<String, Object> insertParams = new HashMap<>();
            insertParams.put("conversationId", id);
            insertParams.put("createDate", createDate);
            // insertDbSpecific is used for the insert, while the delete before it uses the plain
            // builder call.
            _ibatisStatementBuilder.insertDbSpecific("insertConversationUserGroups")
                    .partition("userGroups", added, insertParams);
        });
    }

    /**
     * Pages through the person's recent conversations in the tenant; paging is applied through
     * sublist on the builder, not through statement parameters.
     */
    @Override
    public ImmutableList<DBConversation> getRecentConversationsForUser(
            final PersonId person,
            final TenantId tenantId,
            final int skip,
            final int limit
    ) {
        // The requested window is [skip, skip + limit). For example, skip 20 and limit 10 requests
        // the range 20 to 30.
        return _ibatisStatementBuilder.select("getRecentConversationsForUser")
                .param("personId", person, "tenantId", tenantId)
                .<DBConversation> sublist(skip, skip + limit)
                .toList();
    }

    /**
     * Only person, tenant and startingFrom are passed and no sublist is applied, so every row the
     * statement yields is returned.
     */
    @Override
    public ImmutableList<DBConversation> getUpdatedConversationsForUser(
            final PersonId person,
            final TenantId tenantId,
            final DateTime startingFrom
    ) {
        return _ibatisStatementBuilder.select("getUpdatedConversationsForUser")
                .param("personId", person, "tenantId", tenantId, "startingFrom", startingFrom)
                .asList();
    }

    /**
     * Paged like the recent-conversations query. The end index is computed in int arithmetic, so
     * skip + limit beyond Integer.MAX_VALUE wraps to a negative value.
     */
    @Override
    public ImmutableList<DBConversation> getMultiUserConversationsForUser(
            final PersonId person,
            final TenantId tenantId,
            final int skip,
            final int limit
    ) {
        return _ibatisStatementBuilder.select("getMultiUserConversationsForUser")
                .param("personId", person, "tenantId", tenantId)
                .<DBConversation> sublist(skip, skip + limit)
                .toList();
    }

    /**
     * A third query with the same sublist paging; only the statement name differs from the
     * multi-user variant.
     */
    @Override
    public ImmutableList<DBConversation> getOneOnOneConversationsForUser(
            final PersonId person,
            final TenantId tenantId,
            final int skip,
            final int limit
    ) {
        return _ibatisStatementBuilder.select("getOneOnOneConversationsForUser")
                .param("personId", person, "tenantId", tenantId)
                .<DBConversation> sublist(skip, skip + limit).toList();
    }

    /**
     * Runs without parameters and returns the id of every conversation the statement selects,
     * collected into a set.
     */
    @Override
    public ImmutableSet<ConversationId> getConversationIdsForAllUsers() {
        return _ibatisStatementBuilder.select("getConversationIdsForAllUsers")
                .noParam()
                .asSet();
    }

    /**
     * Takes the database time from getChatTime as the read date, so this overload costs one extra
     * query before the update.
     */
    @Override
    public boolean markConversationAsRead(final PersonId person, final ConversationId conversation) {
        return markConversationAsRead(person, conversation, getChatTime());
    }

    @Override
    public boolean markConversationAsRead(final PersonId person, final ConversationId conversation,
                                          final DateTime readDate) {
        // Example: one matching participant row gives a count of 1 and a result of true.
        final Integer updates = _ibatisStatementBuilder.update("markConversationRead")
                .param("conversationId", conversation, "participantId", person, "readDate", readDate);
        // The result is false when no row was updated for this person and conversation.
        return updates > 0;
    }

    /**
     * Takes no parameters; which messages count as unread for mail is decided entirely by the
     * statement.
     */
    @Override
    public ImmutableList<DBMailMessageInfo> getUnreadMessagesForMail() {
        return _ibatisStatementBuilder.select("getUnreadMessagesForMail")
                .noParam()
                .asList();
    }

    /**
     * Stamps each person and conversation pair with date; no TransactionHelper block is used, so
     * each chunk below is its own update call.
     */
    @Override
    public void markEmailsSent(final SetMultimap<PersonId, ConversationId> participants, final DateTime date) {
        // Each multimap entry becomes one (personId, conversationId) map for the update.
        final ImmutableList.Builder<ImmutableMap<String, ? extends Id>> paramsBuilder = ImmutableList.builder();
        // entries() yields one entry per pair, so a person with three conversations contributes
        // three maps.
        for (final Map.Entry<PersonId, ConversationId> entry : participants.entries()) {
            // ImmutableMap.of throws on a null key or value, so every entry must have both ids.
            paramsBuilder.add(ImmutableMap.of("personId", entry.getKey(), "conversationId", entry.getValue()));
        }

        final ImmutableList<ImmutableMap<String, ? extends Id>> params = paramsBuilder.build();
        if (!params.isEmpty()) {
            // Entries are sent in chunks of at most 1000 (person, conversation) pairs. For
            // example, 2500 pairs run as three updates of 1000, 1000 and 500. No pairs means no
            // statement.
            for (final List<ImmutableMap<String, ? extends Id>> partition : Lists.partition(params, 1000)) {
                // Each chunk is converted with toIbatisList and sent under "entries", with the
                // same date for all chunks.
                IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "markEmailsSent",
                        ImmutableMap.of("entries", IbatisDAOUtil.toIbatisList(partition), "date", date));
            }
        }
    }

    /**
     * Returns, as a set, the ids of conversations the statement counts as unread for the person
     * within the tenant.
     */
    @Override
    public ImmutableSet<ConversationId> getUnreadConversationsForPerson(final PersonId personId, final TenantId tenantId) {
        return _ibatisStatementBuilder.select("getUnreadConversationsForUser")
                .param("personId", personId, "tenantId", tenantId)
                .asSet();
    }

    @Nonnull
    @Override
    public ImmutableMap<PersonId, Integer> getUnreadConversationsCountsForPersons(final ImmutableSet<PersonId> personIds) {
        // Each row maps its participantId column to its count column; a person for whom the
        // statement returns no row does not appear in the map.
        return _ibatisStatementBuilder.select("getUnreadConversationsCountsForPersons")
                .partition(personIds)
                .asMap("participantId", "count");
    }

    /**
     * Same shape as the conversation counts, but this statement counts unread messages instead of
     * unread conversations.
     */
    @Override
    public ImmutableMap<PersonId, Integer> getUnreadMessagesCountsForPersons(final ImmutableSet<PersonId> personIds) {
        return _ibatisStatementBuilder.select("getUnreadMessagesCountsForPersons")
                .partition(personIds)
                .asMap("participantId", "count");
    }

    /**
     * The rows themselves are discarded; only whether the list is empty matters.
     */
    @Override
    public boolean isConversationUnreadForPerson(final ConversationId conversationId, final PersonId personId) {
        // True as soon as the statement returns at least one row.
        return _ibatisStatementBuilder.select("getUnreadConversationIdForPerson")
                .param("conversationId", conversationId, "personId", personId)
                .asList().size() > 0;
    }

    /**
     * Runs getMembersSharingAConversationForPersonIdSet through the IbatisDAOUtil partition helper
     * and returns PersonRelation rows.
     */
    @Override
    public ImmutableList<PersonRelation> getParticipantsSharingAConversationOfPersons(final Set<? extends PersonId> personIds) {
        return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(_sqlMapper,
                NAMESPACE + "getMembersSharingAConversationForPersonIdSet", personIds,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    /**
     * No conversation id is passed, so the statement receives only the person ids.
     */
    @Override
    public void markConversationParticipantsAsDeleted(final Set<PersonId> persons) {

        // An empty set skips the partitioned update.
        if (persons.isEmpty()) {
            return;
        }

        // The parameter function puts the person ids under "personIds" and adds no further
        // entries, as the map it is given is empty.
        IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, NAMESPACE + "markConversationParticipantsAsDeleted", persons,
                IbatisDAOUtil.createParameterFunctionForIdsWithMapData("personIds", ImmutableMap.of()));
    }

    /**
     * title must not be null: ImmutableMap.of throws NullPointerException on a null value before
     * the update runs.
     */
    @Override
    public void setConversationTitle(final ConversationId id, final String title) {
        IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "setConversationTitle", ImmutableMap.of("id", id, "title", title));
    }

    /**
     * Each row adds a participantId to conversationId pair; a person in several of the
     * conversations maps to several ids.
     */
    @Override
    public ImmutableSetMultimap<PersonId, ConversationId> getConversationIdsByParticipants(final Set<PersonId> personIds) {

        return _ibatisStatementBuilder.select("getConversationIdsByParticipants")
                .partition(personIds)
                .asSetMultimap("participantId", "conversationId");
    }

    /**
     * Called by createDBMessage, the two-argument markConversationAsRead and
     * updateMessageAsDeleted, each time issuing one query for the database's current time.
     */
    @Override
    public DateTime getChatTime() {
        // The chat time is read from the database, so all timestamps derived from it share one
        // clock. This throws if the statement returns no row.
        return _ibatisStatementBuilder.select("getDBTime")
                .noParam()
                .<DateTime> asOptional()
                .get();
    }

    /**
     * Attachment messages of one conversation without a content-type filter: null content types
     * leave both filter keys out of the parameters.
     */
    @Override
    public ImmutableList<DBMessage> getAttachmentMessagesByConversation(
            final ConversationId conversationId,
            final int limit,
            final DateTime offset
    ) {
        final ImmutableMap<String, Object> params =
                paramsForGettingAttachmentMessagesByConversation(conversationId, limit, offset, null);

        // Uses the plain select, while the filtered and excluded variants use selectDbSpecific.
        return _ibatisStatementBuilder.select("getMessagesByConversationAndMessageType").param(params).asList();
    }

    @Override
    public ImmutableList<DBMessage> getAttachmentMessagesByConversationFiltered(
            final ConversationId conversationId, final int limit, final DateTime offset,
            final ImmutableSet<String> contentTypes
    ) {
        final ImmutableMap<String, Object> params =
                paramsForGettingAttachmentMessagesByConversation(conversationId, limit, offset, contentTypes);

        return _ibatisStatementBuilder.selectDbSpecific("getAttachmentMessagesByConversationFiltered").param(params).asList();
    }

    /**
     * Builds exactly the same parameters as the filtered variant; whether the types are kept or
     * excluded is left to the statement.
     */
    @Override
    public ImmutableList<DBMessage> getAttachmentMessagesByConversationExcluded(
            final ConversationId conversationId, final int limit, final DateTime offset,
            final ImmutableSet<String> contentTypes
    ) {
        final ImmutableMap<String, Object> params =
                paramsForGettingAttachmentMessagesByConversation(conversationId, limit, offset, contentTypes);

        return _ibatisStatementBuilder.selectDbSpecific("getAttachmentMessagesByConversationExcluded").param(params).asList();
    }

    /**
     * Shared by the three attachment queries. A null offset drops the "offset" key, the same
     * pattern getMessagesByConversation uses, since ImmutableMap rejects null values.
     */
    @Nonnull
    private ImmutableMap<String, Object> paramsForGettingAttachmentMessagesByConversation(
            final ConversationId conversationId,
            final int limit,
            final DateTime offset,
            @Nullable final ImmutableSet<String> contentTypes
    ) {
        final ImmutableMap.Builder<String, Object> paramsBuilder = ImmutableMap.builder();
        paramsBuilder.put("conversationId", conversationId);
        // Only attachment messages are selected; the message type is fixed here and cannot be set
        // by callers.
        paramsBuilder.put("messageType", ChatMessageType.ATTACHMENT_CHAT_MESSAGE);
        paramsBuilder.put("limit", limit);

        if (offset != null) {
            paramsBuilder.put("offset", offset);
        }

        addAttachmentContentTypeFilterParams(paramsBuilder, contentTypes);

        return paramsBuilder.build();
    }

    private void addAttachmentContentTypeFilterParams(
            final ImmutableMap.Builder<String, Object> paramsBuilder,
            @Nullable final ImmutableSet<String> contentTypes
    ) {

        // A null set adds neither key. An empty set adds both keys with empty lists, and the
        // statement receives them that way.
        if (contentTypes == null) {
            return;
        }

        final List<String> contentTypeValues = new ArrayList<>();
        final List<String> contentTypePatterns = new ArrayList<>();

        for (final String contentType : contentTypes) {
            // A type with '*' anywhere counts as a pattern, and every '*' in it is replaced, not
            // just the first.
            if (contentType.contains("*")) {
                contentTypePatterns.add(contentType.replace('*', '%'));
            } else {
                contentTypeValues.add(contentType);
            }
        }

        paramsBuilder.put("contentTypes", contentTypeValues);
        paramsBuilder.put("contentTypePatterns", contentTypePatterns);
    }

    /**
     * Rows are handed to the consumer through executeWithConsumer instead of being collected and
     * returned.
     */
    @Override
    public void iterateOverParticipantsWithRowHandler(final Consumer<DBConversationParticipant> participantHandler) {
        _ibatisStatementBuilder.select("getAnyParticipantsByDate")
                .noParam()
                .executeWithConsumer(participantHandler);

    }

    /**
     * Plain insert of the settings object; no check for an existing row is made here, whereas
     * updateConversationSettings reports whether a row matched.
     */
    @Override
    public void insertConversationSettings(final DBConversationSettings settings) {
        _ibatisStatementBuilder.insert("insertConversationSettings")
                .param(settings);
    }

    /**
     * A caller wanting insert-or-update can call this first and fall back to
     * insertConversationSettings when it returns false.
     */
    @Override
    public boolean updateConversationSettings(final DBConversationSettings settings) {
        // The result is false when no existing settings row matched, and nothing is inserted in
        // that case.
        return _ibatisStatementBuilder.update("updateConversationSettings")
                .param(settings)
                .intValue() > 0;
    }

    /**
     * The multimap's person and conversation pairs are passed as "entries"; each result row lands
     * in the table at row participantId and column conversationId, with the settings object as its
     * value.
     */
    @Override
    public ImmutableTable<PersonId, ConversationId, DBConversationSettings> getConversationsSettings(final ImmutableSetMultimap<PersonId, ConversationId> participantConversations) {
        return _ibatisStatementBuilder.select("getConversationsSettings")
                .partition("entries", participantConversations.entries(), ImmutableMap.of())
                .asTable("participantId", "conversationId", null);
    }

    /**
     * The mark and the read are two separate statements, with no TransactionHelper block around
     * them in this method.
     */
    @Override
    public ImmutableSet<PersonId> updateConversationParticipantsAsDeletedWithConversation(final ConversationId conversationId) {
        // The participants are marked first and read afterwards, so the returned set contains the
        // persons marked deleted with this conversation.
        _ibatisStatementBuilder.update("markConversationParticipantsDeletedWithConversation")
                .param(conversationId);

        return _ibatisStatementBuilder.select("getConversationParticipantsDeletedWithConversation")
                .param(conversationId)
                .asSet();
    }

    /**
     * Same two-step pattern as for participants, applied to the conversation's user group rows.
     */
    @Override
    public ImmutableSet<UserGroupId> updateConversationUserGroupsAsDeletedWithConversation(final ConversationId conversationId) {
        // The user groups are marked first and read afterwards, so the returned set contains the
        // groups marked deleted with this conversation.
        _ibatisStatementBuilder.update("markConversationUserGroupsDeletedWithConversation")
                .param(conversationId);

        return _ibatisStatementBuilder.select("getConversationUserGroupsDeletedWithConversation")
                .param(conversationId)
                .asSet();
    }

    /**
     * Runs the unhideConversation update for the given participants of one conversation, with the
     * conversation id and modify date passed beside the partitioned participant ids.
     */
    @Override
    public void unhideConversation(
            final ConversationId conversationId,
            final Set<PersonId> participants,
            final DateTime modifyDate
    ) {
        // An empty participant set skips the update.
        if (participants.isEmpty()) {
            return;
        }
        _ibatisStatementBuilder.update("unhideConversation")
                .partition("participants", participants, "conversationId", conversationId, "modifyDate", modifyDate);
    }

    /**
     * before and limit go straight to the statement, which decides which conversations count as
     * abandoned.
     */
    @Override
    public ImmutableSet<ConversationId> getAbandonedConversationsOlderThan(final DateTime beforeThen, final int limit) {
        return _ibatisStatementBuilder.select("selectAbandonedConversationsOlderThan")
                .param("before", beforeThen, "limit", limit)
                .asSet();
    }

    /**
     * The key of each entry comes from applying DBMessage.TO_CONVERSATION_ID to the row.
     */
    @Override
    public ImmutableMap<ConversationId, DBMessage> getLastMessageOfConversations(final Set<ConversationId> conversationIds) {
        // This uses the same statement as getLatestChatMessage, but the result is keyed by
        // conversation id.
        return _ibatisStatementBuilder.select("getLatestChatMessage")
                .partition(conversationIds)
                .asMap(DBMessage.TO_CONVERSATION_ID);
    }

    /**
     * Returns the affected row count of one delete statement; this and the four delete methods
     * below run a single statement each, with no transaction block of their own.
     */
    @Override
    public int deleteMessages(final ConversationId conversationId) {
        return _ibatisStatementBuilder.delete("deleteAllMessagesOfConversation")
                .param("conversationId", conversationId)
                .intValue();
    }

    @Override
    public int deleteConversationSettings(final ConversationId conversationId) {
        return _ibatisStatementBuilder.delete("deleteAllConversationSettingsOfConversation")
                .param("conversationId", conversationId)
                .intValue();
    }

    @Override
    public int deleteParticipants(final ConversationId conversationId) {
        return _ibatisStatementBuilder.delete("deleteAllParticipantsOfConversation")
                .param("conversationId", conversationId)
                .intValue();
    }

    @Override
    public int deleteUserGroups(final ConversationId conversationId) {
        return _ibatisStatementBuilder.delete("deleteAllUserGroupsOfConversation")
                .param("conversationId", conversationId)
                .intValue();
    }

    /**
     * Runs the deleteConversation statement alone; nothing here removes messages, settings,
     * participants or user groups first.
     */
    @Override
    public int deleteConversation(final ConversationId conversationId) {
        return _ibatisStatementBuilder.delete("deleteConversation")
                .param("conversationId", conversationId)
                .intValue();
    }

    /**
     * The id is assigned inside the transaction block and stays set on the caller's object
     * afterwards.
     */
    @Override
    public void upsertConversationChange(final DBConversationChange conversationChange) {
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // Every call sets a fresh random id on the passed object, overwriting any id it had,
            // before the upsert.
            conversationChange.setId(ConversationChangeId.random());
            // updateDbSpecific runs the upsert statement, which receives the whole change object,
            // including the fresh id.
            _ibatisStatementBuilder.updateDbSpecific("upsertConversationChange")
                    .param(conversationChange);
        });
    }

    /**
     * Passes person, tenant and startingFrom; which changes count as effective is decided by the
     * statement.
     */
    @Nonnull
    @Override
    public ImmutableList<DBConversationChange> getEffectiveConversationChangesSince(
            final PersonId personId, final TenantId tenantId, final DateTime startingFrom
    ) {
        return _ibatisStatementBuilder.select("getEffectiveConversationChangesSince")
                .param("personId", personId, "tenantId", tenantId, "startingFrom", startingFrom)
                .asList();
    }

    /**
     * Returns how many change rows the statement removed for the given cut-off date.
     */
    @Override
    public int deleteAllConversationChangesBefore(final DateTime before) {
        return _ibatisStatementBuilder.delete("deleteConversationChangeOlderThan")
                .param("before", before)
                .intValue();
    }

    /**
     * Passes person, tenant and since to the statement and returns the settings rows it yields.
     */
    @Override
    public ImmutableList<DBConversationSettings> getUpdatedConversationSettingsForUser(
            final PersonId personId, final TenantId tenantId, final DateTime since
    ) {
        return _ibatisStatementBuilder.select("getUpdatedConversationSettingsForUser")
                .param("personId", personId, "tenantId", tenantId, "since", since)
                .asList();
    }

    /**
     * Returns distinct person ids as a set, from the statement run with person, tenant and since.
     */
    @Nonnull
    @Override
    public ImmutableSet<PersonId> getUpdatedPersonsForUser(final PersonId personId, final TenantId tenantId, final DateTime since) {
        return _ibatisStatementBuilder.select("getUpdatedPersonsForUser")
                .param("personId", personId, "tenantId", tenantId, "since", since)
                .asSet();
    }

    /**
     * Same three parameters as the other since-queries; the rows come back as DBConversation
     * objects.
     */
    @Nonnull
    @Override
    public ImmutableList<DBConversation> getOneOnOneConversationsWithUpdatedUsers(
            final PersonId personId, final TenantId tenantId, final DateTime since
    ) {
        return _ibatisStatementBuilder.select("getOneOnOneConversationsWithUpdatedUsers")
                .param("personId", personId, "tenantId", tenantId, "since", since)
                .asList();
    }

    /**
     * The participant ids are partitioned with the conversation id passed beside them; each row
     * maps participantId to readDate.
     */
    @Override
    public ImmutableMap<PersonId, DateTime> getConversationReadDates(
            final ConversationId conversationId,
            final ImmutableSet<PersonId> participantIds
    ) {
        return _ibatisStatementBuilder.select("getConversationReadDates")
                .partition("participantIds", participantIds, "conversationId", conversationId)
                .asMap("participantId", "readDate");
    }

    /**
     * Marks one message as deleted with the given type, removes its attachment row and moves the
     * conversation's last-update date, inside one transaction.
     */
    @Override
    public DBMessage updateMessageAsDeleted(final ChatMessageId messageId, final ChatMessageType messageType) {
        return _transactionHelper.doInTransaction(status -> {
            // The delete date is read once, so the message and the conversation's last update get
            // the same timestamp.
            final DateTime deleteDate = getChatTime();

            _ibatisStatementBuilder.update("updateMessageAsDeleted")
                    .param("messageId", messageId, "messageType", messageType, "deleteDate", deleteDate);

            // The attachment is removed by message id whether or not one exists; deleting nothing
            // is not treated as an error here.
            _ibatisStatementBuilder.delete("deleteAttachmentByMessageId")
                    .param(messageId);

            // The message is reloaded after the update, so the returned object reflects the
            // deleted state.
            final DBMessage message = getMessagesByIds(ImmutableSet.of(messageId)).get(messageId);

            // Without a stored message there is no conversation to update, and null is returned.
            // The update and attachment delete above have still been issued.
            if (message == null) {
                return null;
            }

            // The conversation id comes from the reloaded message, which is why the reload must
            // find the message before this update can run.
            _ibatisStatementBuilder.update("updateConversationLastMessageUpdateWithDate")
                    .param("message_date", deleteDate, "conversation_id", message.getConversationId());

            return message;
        });
    }

    /**
     * Partitions the drive document ids and returns the message rows the statement finds for them.
     */
    @Override
    public ImmutableList<DBMessage> getMessagesByDocumentIds(final ImmutableSet<DriveDocumentId> documentIds) {

        return _ibatisStatementBuilder.select("getMessagesByDocumentIds")
                .partition(documentIds)
                .asList();
    }

    /**
     * Pages over all conversations with plain offset and limit parameters, unlike the per-user
     * queries that page through sublist; each row maps conversationId to tenantId.
     */
    @Override
    public ImmutableMap<ConversationId, TenantId> getAllConversations(final int offset, final int limit) {
        return _ibatisStatementBuilder.selectDbSpecific("getAllConversations")
                .param("offset", offset, "limit", limit)
                .asMap("conversationId", "tenantId");
    }

    /**
     * Paged the same way as getAllConversations, but returns only the ids, as a list.
     */
    @Override
    public ImmutableList<ConversationId> getAllGroupConversations(final int offset, final int limit) {
        return _ibatisStatementBuilder.selectDbSpecific("getAllGroupConversations")
                .param("offset", offset, "limit", limit)
                .asList();
    }

    /**
     * All conversation ids of one tenant, as the statement reports them, without paging.
     */
    @Override
    public ImmutableSet<ConversationId> getConversationIdsOfTenant(final TenantId tenantId) {
        return _ibatisStatementBuilder.select("getConversationIdsOfTenant")
                .param("tenantId", tenantId)
                .asSet();
    }

    /**
     * Partitions the candidate person ids and passes the conversation id alongside; the returned
     * set holds the ids the statement keeps.
     */
    @Override
    public ImmutableSet<PersonId> filterConversationAuthors(
            final ConversationId conversationId,
            final ImmutableSet<PersonId> personIdsToFilter
    ) {
        return _ibatisStatementBuilder.select("filterConversationAuthors")
                .partition("personIdsToFilter", personIdsToFilter, "conversationId", conversationId)
                .asSet();
    }

    /**
     * Removes the given user groups from every conversation and returns the conversation and group
     * rows that were removed.
     */
    @Override
    public ImmutableSet<DBConversationUserGroup> deleteUserGroupsFromAllConversations(final ImmutableSet<UserGroupId> userGroupIds) {
        // Reading and deleting in one transaction block ties the returned set to the rows this
        // call deletes.
        return _transactionHelper.doInTransaction(status -> {

            // The affected rows are read before deleting them so they can be returned. No matches
            // means no delete and an empty result.
            final ImmutableSet<DBConversationUserGroup> conversationUserGroups =
                    _ibatisStatementBuilder.select("getConversationUserGroupsByUserGroupIds")
                            .partition(userGroupIds)
                            .asSet();

            if (conversationUserGroups.isEmpty()) {
                return ImmutableSet.of();
            }

            // The pairs are rebuilt from the rows just read, so only those exact conversation and
            // group combinations are deleted. Example: rows (C1, G1) and (C2, G1) become two
            // entries keyed by conversation, C1 to G1 and C2 to G1.
            _ibatisStatementBuilder.delete("deleteConversationUserGroupByConversationIdsAndUserGroupIds")
                    .partition("entries", conversationUserGroups.stream()
                            .collect(ImmutableSetMultimap.toImmutableSetMultimap(DBConversationUserGroup::getConversationId,
                                    DBConversationUserGroup::getUserGroupId)).entries(), ImmutableMap.of());

            // The rows read before the delete are returned, so the caller gets the pairs as they
            // were stored.
            return conversationUserGroups;
        });
    }

    /**
     * Reads the same statement as deleteUserGroupsFromAllConversations but only groups the rows,
     * so each user group maps to every conversation it was found in.
     */
    @Override
    public ImmutableSetMultimap<UserGroupId, ConversationId> getConversationIdsByUserGroupIds(final ImmutableSet<UserGroupId> userGroupIds) {
        return _ibatisStatementBuilder.select("getConversationUserGroupsByUserGroupIds")
                .partition(userGroupIds)
                .asSetMultimap(DBConversationUserGroup::getUserGroupId,
                        DBConversationUserGroup::getConversationId);
    }

    /**
     * Passes person, tenant and since and returns the user group ids the statement selects, as a
     * set.
     */
    @Override
    @Nonnull
    public ImmutableSet<UserGroupId> getUpdatedUserGroupsForUser(
            final PersonId personId, final TenantId tenantId, final DateTime since
    ) {
        return _ibatisStatementBuilder.select("getUpdatedUserGroupsForUser")
                .param("personId", personId, "tenantId", tenantId, "since", since)
                .asSet();
    }

    /**
     * Conversation ids the statement finds for the person in the tenant since the given date, as a
     * set.
     */
    @Override
    @Nonnull
    public ImmutableSet<ConversationId> getRecentlyJoinedConversations(
            final PersonId personId, final TenantId tenantId, final DateTime since
    ) {
        return _ibatisStatementBuilder.select("getRecentlyJoinedConversations")
                .param("personId", personId, "tenantId", tenantId, "since", since)
                .asSet();
    }

    /**
     * The user group ids of all given conversations are combined into one set, so a group shared
     * by several conversations appears once.
     */
    @Override
    @Nonnull
    public ImmutableSet<UserGroupId> getUserGroupIdsByConversations(final ImmutableSet<ConversationId> conversationIds) {
        return _ibatisStatementBuilder.select("getUserGroupIdsByConversations")
                .partition(conversationIds)
                .asSet();
    }
}
