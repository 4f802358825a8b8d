/*
 * Drains a persistent queue of conversation and chat message index requests in batches and writes
 * the results to Solr. processQueue fetches batches and hands each one to processQueueEntries.
 * That method loads the referenced items, together with the parent conversations of any messages.
 * Conversation entries whose item no longer exists are deleted from the index. The remaining
 * entries pass through handleDeleteMessageUpdateEvents and createSolrInputDocuments and are then
 * sent by addDocumentsToSolr. Every fetched entry is removed from the queue afterwards, whether
 * indexing succeeded or failed.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.chat.model.TextChatMessage;
import de.braretix.onx.common.server.model.HasMoreList;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.model.MessageLoadDirection;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.ConversationSearchIndexService;
import de.braretix.onx.searchnew.business.ConversationSearchUtils;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.business.model.ConversationIndexType;
import de.braretix.onx.searchnew.integration.persistence.ConversationSearchIndexQueueDAO;
import de.braretix.onx.searchnew.shared.server.model.DBConversationSearchIndexQueueEntry;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.permission.client.model.Role;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrException;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * implementation of {@link ConversationSearchIndexService}.
 */
@Service("conversationSearchIndexService")
@ParametersAreNonnullByDefault
public class ConversationSearchIndexServiceImpl implements ConversationSearchIndexService {

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000), passed to unlockStuckIds at the start
     * of every processQueue run.
     */
    private static final long UNLOCK_EVENT_TIME = 5 * 60 * 1000L;
    /**
     * Maximum number of queue entries fetched and processed per batch.
     */
    private static final int QUEUE_PROCESS_BATCH_SIZE = 100;
    /**
     * Page size used when loading a conversation's whole message history for a full reindex.
     */
    private static final int MESSAGE_READ_SHARD_SIZE = 1000;
    private static final Logger LOG = LoggerFactory.getLogger(ConversationSearchIndexServiceImpl.class);

    @Autowired
    private ConversationSearchIndexQueueDAO _conversationSearchIndexQueueDAO;

    @Autowired
    private QueueStatisticsService _queueStatisticsService;

    @Autowired
    private ItemService _itemService;

    @Autowired
    private PersonService _personService;

    /**
     * All Solr adds and deletes of this class go through this client.
     */
    @Autowired
    @Qualifier("writeSolrServer")
    private SolrClient _writeSolrServer;

    @Autowired
    private MessageReadDataService _messageReadDataService;

    @Override
    public void queueItemsForIndex(Set<DBConversationSearchIndexQueueEntry> items) {
        // Only persists the entries; nothing is indexed until processQueue picks them up.
        _conversationSearchIndexQueueDAO.create(items);
    }

    @Override
    public void processQueue() {
        // Unlocking runs before the first fetch, so entries locked longer than UNLOCK_EVENT_TIME
        // can be fetched again in this run.
        _conversationSearchIndexQueueDAO.unlockStuckIds(UNLOCK_EVENT_TIME);

        ImmutableList<DBConversationSearchIndexQueueEntry> queueEntries = _conversationSearchIndexQueueDAO.fetchNext(QUEUE_PROCESS_BATCH_SIZE);
        // The loop ends only when fetchNext returns an empty batch, so it depends on
        // processQueueEntries removing each batch in its finally block.
        while (!queueEntries.isEmpty()) {
            // Statistics are reported before processing, so the dequeued count also includes
            // entries whose indexing later fails.
            reportStatistics(queueEntries);
            processQueueEntries(queueEntries);
            queueEntries = _conversationSearchIndexQueueDAO.fetchNext(QUEUE_PROCESS_BATCH_SIZE);
        }
    }

    private void processQueueEntries(ImmutableList<DBConversationSearchIndexQueueEntry> queueEntries) {
        if (queueEntries.isEmpty()) {
            return;
        }
        try {
            // The map holds the queued items plus the parent conversations of queued messages; ids
            // the item service did not return are absent.
            ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> itemsByIds = getAllItemsByIds(queueEntries);
            // A CONVERSATION entry whose item could not be loaded counts as a deleted
            // conversation; MESSAGE entries and CONVERSATION_AND_MESSAGES entries never match
            // here.
            Predicate<DBConversationSearchIndexQueueEntry> isDeletedConversationEntry = queueEntry ->
                    queueEntry.getIndexType() == ConversationIndexType.CONVERSATION && !itemsByIds.containsKey(queueEntry.toItemId());
            ImmutableList<DBConversationSearchIndexQueueEntry> entriesToIndex = queueEntries.stream()
                    .filter(isDeletedConversationEntry.negate())
                    .collect(ImmutableList.toImmutableList());
            handleEntriesToIndex(entriesToIndex, itemsByIds);

            // Solr document ids are taken from the item id's toString, the same ids the documents
            // are added under.
            List<String> conversationsToDelete = queueEntries.stream()
                    .filter(isDeletedConversationEntry)
                    .map(queueEntry -> queueEntry.toItemId().toString())
                    .collect(Collectors.toList());
            handleDeletedConversations(conversationsToDelete);

            LOG.info("Indexing conversations successfully finished.");
        } catch (SolrServerException | IOException | RuntimeException e) {
            LOG.error("Error while indexing conversation messages", e);
            return;
        } finally {
            // Runs on success and on failure, so every fetched entry leaves the queue exactly
            // once, through this call.
            _conversationSearchIndexQueueDAO.deleteByIds(FluentIterable.from(queueEntries).transform(DBConversationSearchIndexQueueEntry.TO_ID));
        }
    }

    private void handleEntriesToIndex(
            ImmutableList<DBConversationSearchIndexQueueEntry> entriesToIndex,
            ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> itemsByIds) throws IOException {
        if (entriesToIndex.isEmpty()) {
            return;
        }
        // May drop entries and add in-memory full reindex entries before any documents are built.
        ImmutableList<DBConversationSearchIndexQueueEntry> transformedQueueEntries = handleDeleteMessageUpdateEvents(entriesToIndex, itemsByIds);
        ImmutableListMultimap<DBConversationSearchIndexQueueEntry, JucoSolrInputDocument> documents = createSolrInputDocuments(transformedQueueEntries, itemsByIds);
        addDocumentsToSolr(documents);
    }

    private void handleDeletedConversations(List<String> conversationsToDelete) throws IOException, SolrServerException {
        if (conversationsToDelete.isEmpty()) {
            return;
        }
        // Deletes all ids in a single request.
        _writeSolrServer.deleteById(conversationsToDelete);
        LOG.info("Indexing conversations will delete {} conversations from index.", conversationsToDelete.size());
    }

    /**
     * Removes all queued entries of conversations which hold any message for which a delete chat message update event was sent
     * and queues a full reindex of these conversations including all their messages instead.
     */
    @Nonnull
    private ImmutableList<DBConversationSearchIndexQueueEntry> handleDeleteMessageUpdateEvents(
            ImmutableList<DBConversationSearchIndexQueueEntry> queueEntries,
            ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> itemsByIds) {
        // Conversations that have at least one message of type DELETED_CHAT_MESSAGE in this batch.
        ImmutableSet<ConversationId> conversationIdsWithDeletedMessages = getConversationIdsWithDeletedMessages(queueEntries, itemsByIds);
        if (conversationIdsWithDeletedMessages.isEmpty()) {
            return queueEntries;
        }
        // Also removes still-queued rows for these conversations beyond this batch, since the full
        // reindex built below covers them.
        _conversationSearchIndexQueueDAO.deleteByConversationId(conversationIdsWithDeletedMessages);

        // Keeps entries whose item is a Conversation or ChatMessage outside the affected
        // conversations; entries whose item is missing or of another type are dropped.
        Stream<DBConversationSearchIndexQueueEntry> nonDeleteMessageQueueEntries = queueEntries.stream()
                .filter(queueEntry -> {
                    Item<? extends AbstractUUIDBasedItemId> item = itemsByIds.get(queueEntry.toItemId());
                    if (item instanceof Conversation) {
                        return !conversationIdsWithDeletedMessages.contains(((Conversation) item).getId());
                    } else if (item instanceof ChatMessage) {
                        return !conversationIdsWithDeletedMessages.contains(((ChatMessage) item).getConversationId());
                    }
                    return false;
                });
        // One CONVERSATION_AND_MESSAGES entry per affected conversation, created in memory only.
        // Example: a batch with deleted message M1 and a text message M2 of conversation C, plus
        // an entry for C, yields a single full entry for C.
        Stream<DBConversationSearchIndexQueueEntry> fullIndexQueueEntries = conversationIdsWithDeletedMessages.stream()
                .map(conversationId -> new DBConversationSearchIndexQueueEntry(conversationId, DateTime.now(), ConversationIndexType.CONVERSATION_AND_MESSAGES));
        return Stream.concat(nonDeleteMessageQueueEntries, fullIndexQueueEntries).collect(ImmutableList.toImmutableList());
    }

    @Nonnull
    private ImmutableSet<ConversationId> getConversationIdsWithDeletedMessages(
            ImmutableList<DBConversationSearchIndexQueueEntry> queueEntries,
            ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> itemsByIds) {
        // Missing items map to null and are removed by the isInstance filter, as are ids of other
        // item types.
        return queueEntries.stream()
                .map(DBConversationSearchIndexQueueEntry::toItemId)
                .filter(itemId -> itemId.getType() == ItemType.CHAT_MESSAGE)
                .map(itemsByIds::get)
                .filter(ChatMessage.class::isInstance)
                .map(ChatMessage.class::cast)
                .filter(msg -> msg.getType() == ChatMessageType.DELETED_CHAT_MESSAGE)
                .map(ChatMessage::getConversationId)
                .collect(ImmutableSet.toImmutableSet());
    }

    private void addDocumentsToSolr(ImmutableListMultimap<DBConversationSearchIndexQueueEntry, JucoSolrInputDocument> documents) throws IOException {
        int conversationsUpdated;
        try {
            // Tries one bulk add first; the transform is a lazy view, so each document is
            // converted while Solr reads it.
            _writeSolrServer.add(Collections2.transform(documents.values(), JucoSolrInputDocument.TO_SOLR_INPUT_DOCUMENT));
            // Counts multimap entries, that is one per document created.
            conversationsUpdated = documents.size();
        } catch (SolrServerException | SolrException collectionException) {
            conversationsUpdated = 0;
            for (Map.Entry<DBConversationSearchIndexQueueEntry, JucoSolrInputDocument> entry : documents.entries()) {
                try {
                    _writeSolrServer.add(entry.getValue().getDoc());
                    conversationsUpdated++;
                } catch (SolrServerException | SolrException singleTry) {
                    AbstractUUIDBasedItemId id = entry.getKey().toItemId();
                    ConversationIndexType indexType = entry.getKey().getIndexType();
                    // The log names the queue entry's item id and index type rather than the Solr
                    // document id.
                    LOG.error("Failed indexing item with id " + id + " and with index type " + indexType, singleTry);
                }
            }
        }
        LOG.info("Indexing conversations will update {} conversations and/or messages.", conversationsUpdated);
    }

    @Nonnull
    private ImmutableListMultimap<DBConversationSearchIndexQueueEntry, JucoSolrInputDocument> createSolrInputDocuments(
            ImmutableList<DBConversationSearchIndexQueueEntry> queueEntries,
            ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> itemsByIds) {

        // Participants of every loaded conversation, including the parents of messages, are
        // resolved in one person lookup shared by all entries.
        ImmutableSet<Conversation> conversations = FluentIterable.from(itemsByIds.values())
                .filter(Conversation.class)
                .toSet();
        ImmutableSet<PersonId> participantIds = FluentIterable.from(conversations)
                .transformAndConcat(Conversation.TO_PARTICIPANTS)
                .toSet();
        ImmutableMap<PersonId, DBPerson> participants = _personService.getPersonsByIds(participantIds);
        ImmutableListMultimap.Builder<DBConversationSearchIndexQueueEntry, JucoSolrInputDocument> solrInputDocuments = ImmutableListMultimap.builder();
        for (DBConversationSearchIndexQueueEntry queueEntry : queueEntries) {
            AbstractUUIDBasedItemId itemId = queueEntry.toItemId();
            try {
                // A RuntimeException for one entry is logged, and that entry gets no document; the
                // other entries still do.
                switch (queueEntry.getIndexType()) {
                    case CONVERSATION: {
                        // Atomic document: only the listed conversation fields are sent.
                        solrInputDocuments.put(queueEntry, indexConversation(itemId, itemsByIds.get(itemId), participants, false));
                        break;
                    }
                    case CONVERSATION_AND_MESSAGES: {
                        // Full document that is then filled with the content of all the
                        // conversation's messages.
                        JucoSolrInputDocument inputDocument = indexConversation(itemId, itemsByIds.get(itemId), participants, true);
                        indexAllConversationMessages(itemId, inputDocument);
                        solrInputDocuments.put(queueEntry, inputDocument);
                        break;
                    }
                    case MESSAGE: {
                        // Atomic document for the message's parent conversation; the message's
                        // content is appended to it below.
                        JucoSolrInputDocument solrInputDocument = indexConversationForMessage(itemId, itemsByIds, participants);
                        indexMessage(itemsByIds.get(itemId), solrInputDocument);
                        solrInputDocuments.put(queueEntry, solrInputDocument);
                        break;
                    }
                    // Any other index type produces no document and is removed with the batch.
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                LOG.error("Failed to create JucoSolrInputDocument for item with id " + itemId + " and with index type " + queueEntry.getIndexType(), e);
            }
        }
        return solrInputDocuments.build();
    }

    private void indexAllConversationMessages(AbstractUUIDBasedItemId itemId, JucoSolrInputDocument solrInputDocument) {
        // Only CONVERSATION_AND_MESSAGES entries, which are created with a ConversationId, reach
        // this method.
        if (!(itemId instanceof ConversationId)) {
            throw new IllegalStateException("Expected conversationId for indexing all messages");
        }
        ConversationId conversationId = (ConversationId) itemId;

        // Load all conversation messages in blocks of MESSAGE_READ_SHARD_SIZE.
        HasMoreList<ChatMessage> messages = null;
        // A null offset loads the newest page; after each page the offset becomes the create date
        // of the last message read, and LOAD_OLDER_MESSAGES continues from there while isHasMore
        // is true.
        DateTime offset = null;
        ArrayList<String> conversationMessages = new ArrayList<>(MESSAGE_READ_SHARD_SIZE);
        do {
            messages = _messageReadDataService.getMessagesByConversation(conversationId, offset, MESSAGE_READ_SHARD_SIZE, MessageLoadDirection.LOAD_OLDER_MESSAGES);
            for (ChatMessage msg : messages.getSubList()) {

                // Only text and attachment messages add content, but every message moves the
                // offset forward.
                if (msg instanceof TextChatMessage) {
                    TextChatMessage textChatMessage = (TextChatMessage) msg;
                    conversationMessages.add(textChatMessage.getMessage());
                } else if (msg instanceof AttachmentChatMessage) {
                    AttachmentChatMessage attachmentChatMessage = (AttachmentChatMessage) msg;
                    conversationMessages.add(attachmentChatMessage.getAttachment().getFilename());
                }
                offset = msg.getCreateDate();
            }
        } while (messages.isHasMore());

        // All collected texts and file names go into one multi-valued CONTENT field.
        solrInputDocument.addField(CommonSearchFields.CONTENT, conversationMessages);
    }

    @Nonnull
    private ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> getAllItemsByIds(ImmutableList<DBConversationSearchIndexQueueEntry> queueEntries) {
        // First lookup covers only the ids in the queue entries.
        ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> itemsByIds = _itemService
                .getByIds(Iterables.transform(queueEntries, DBConversationSearchIndexQueueEntry.TO_ITEM_ID));
        // Conversation ids of loaded messages that were not queued themselves, fetched in a second
        // call so indexConversationForMessage finds each message's parent.
        ImmutableSet<? extends AbstractUUIDBasedItemId> messageConversationIds = FluentIterable.from(itemsByIds.values()).filter(ChatMessage.class)
                .transform(ChatMessage.TO_CONVERSATION_ID)
                .filter(conversationId -> !itemsByIds.containsKey(conversationId))
                .toSet();
        ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> moreItemsByIds = _itemService.getByIds(messageConversationIds);

        // Both lookups are merged into one immutable map keyed by item id.
        HashMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> result = Maps.newHashMap(itemsByIds);
        result.putAll(moreItemsByIds);
        return ImmutableMap.copyOf(result);
    }

    @Nonnull
    private JucoSolrInputDocument indexConversation(
            AbstractUUIDBasedItemId itemId,
            @Nullable Item<? extends AbstractUUIDBasedItemId> item,
            ImmutableMap<PersonId, DBPerson> allParticipants, boolean fullIndex) {
        // Both the id and the loaded item must be conversations. A null item, or a message whose
        // parent could not be loaded, throws, and createSolrInputDocuments logs and skips that
        // entry.
        if (itemId instanceof ConversationId && item instanceof Conversation) {
            ConversationId conversationId = (ConversationId) itemId;
            JucoSolrInputDocument doc = fullIndex ? JucoSolrInputDocument.full(conversationId) : JucoSolrInputDocument.atomic(conversationId);

            Conversation conversation = (Conversation) item;
            // The same computed name feeds both the searchable field and the sort field.
            String name = ConversationSearchUtils.getConversationName(conversation, allParticipants);
            doc.addField(CommonSearchFields.NAME, name);
            doc.addField(CommonSearchFields.NAME_SORT, name);

            doc.addField(CommonSearchFields.TYPE, ItemType.CONVERSATION.name());
            doc.addField(CommonSearchFields.CONVERSATION_TYPE, conversation.getType().name());
            // Persons are given as their long values, the same participants used for
            // DIRECT_MEMBER_IDS below.
            doc.addField(CommonSearchFields.VISIBLE_FOR_PERSONS, FluentIterable.from(conversation.getParticipants()).transform(LongId.TO_LONG).toList());
            // Each user group becomes a role string, so that group's members can also see the
            // conversation.
            doc.addField(CommonSearchFields.VISIBLE_FOR_ROLES, conversation.getUserGroups().stream()
                    .map(UserGroupId::getId)
                    .map(Role::userGroupRole)
                    .map(Role::asString)
                    .collect(ImmutableSet.toImmutableSet()));
            doc.addField(CommonSearchFields.MODIFY_DATE, Optional.fromNullable(conversation.getLastMessageDate().toDate()));
            doc.addField(CommonSearchFields.PARTICIPANTS, ConversationSearchUtils.getParticipantNames(conversation, allParticipants));
            doc.addField(CommonSearchFields.DIRECT_MEMBER_IDS, FluentIterable.from(conversation.getParticipants()).transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING).toList());
            return doc;
        } else {
            throw new IllegalStateException("Expected conversation for index type CONVERSATION");
        }
    }

    @Nonnull
    private JucoSolrInputDocument indexConversationForMessage(
            AbstractUUIDBasedItemId itemId,
            ImmutableMap<AbstractUUIDBasedItemId, Item<? extends AbstractUUIDBasedItemId>> itemsByIds,
            ImmutableMap<PersonId, DBPerson> allParticipants) {
        // The parent conversation is present in itemsByIds thanks to the second lookup in
        // getAllItemsByIds.
        Item<? extends AbstractUUIDBasedItemId> msgItem = itemsByIds.get(itemId);
        if (!(msgItem instanceof ChatMessage)) {
            throw new IllegalStateException("Expected ChatMessages for index type MESSAGE");
        }
        ChatMessage chatMessage = (ChatMessage) msgItem;
        ConversationId conversationId = chatMessage.getConversationId();
        return indexConversation(conversationId, itemsByIds.get(conversationId), allParticipants, false);
    }

    @Nonnull
    private JucoSolrInputDocument indexMessage(
            @Nullable Item<? extends AbstractUUIDBasedItemId> item,
            JucoSolrInputDocument doc) {
        // A null item also fails this check and throws.
        if (!(item instanceof ChatMessage)) {
            throw new IllegalStateException("Expected ChatMessages for index type MESSAGE");
        }
        ChatMessage message = (ChatMessage) item;
        // Message types other than text and attachment add no content; the conversation document
        // is returned unchanged.
        if (message instanceof TextChatMessage) {
            TextChatMessage textChatMessage = (TextChatMessage) message;
            // atomicAddField appends to CONTENT instead of replacing the texts already indexed for
            // the conversation.
            doc.atomicAddField(CommonSearchFields.CONTENT, textChatMessage.getMessage());
        } else if (message instanceof AttachmentChatMessage) {
            AttachmentChatMessage attachmentChatMessage = (AttachmentChatMessage) message;
            doc.atomicAddField(CommonSearchFields.CONTENT, attachmentChatMessage.getAttachment().getFilename());
        }
        return doc;
    }

    private void reportStatistics(ImmutableList<DBConversationSearchIndexQueueEntry> queueEntries) {
        // Creation time of each dequeued entry, in batch order, for the queue statistics.
        ImmutableList<DateTime> timestamps = FluentIterable.from(queueEntries).transform(new Function<DBConversationSearchIndexQueueEntry, DateTime>() {
            @Override
            public DateTime apply(DBConversationSearchIndexQueueEntry input) {
                return input.getCreatedAt();
            }
        }).toList();
        _queueStatisticsService.itemsDequeued(QueueName.CONVERSATION_SEARCH, timestamps);
    }

    @Override
    public long getQueueSize() {
        return _conversationSearchIndexQueueDAO.getQueueSize();
    }
}
