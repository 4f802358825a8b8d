/*
 * Keeps a Solr chat index in step with stored chat messages through a database-backed queue, and
 * answers full-text searches limited to one conversation. Event handlers and fullImport only write
 * message or conversation ids into the queue. processQueue later drains the queue in batches,
 * loads the current state of each id through MessageReadDataService, sends adds and deletes to the
 * write client, and then commits once per batch. search reads through the read client and filters
 * on the parent_id field that toSolrInputDocument fills with the conversation id. Index changes
 * therefore become searchable only after a later processQueue run.
 */
package de.braretix.onx.message.search.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.chat.model.AttachmentChatMessage;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.chat.model.TextChatMessage;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.business.events.ChatMessageAddedOrDeletedEvent;
import de.braretix.onx.message.business.events.ConversationDeletedEvent;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.search.business.ChatSearchService;
import de.braretix.onx.message.search.integration.persistence.ChatSearchQueueDAO;
import de.braretix.onx.message.search.shared.model.ChatSearchResult;
import de.braretix.onx.message.search.shared.model.ChatSearchResultEntry;
import de.braretix.onx.message.search.shared.model.ChatSearchSortType;
import de.braretix.onx.message.search.shared.model.db.DBChatSearchQueueItem;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.CommonParams;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("chatSearchService")
@ParametersAreNonnullByDefault
public class ChatSearchServiceImpl implements ServerEventHandler, ChatSearchService {

    /**
     * Hilfsobjekt zum Uebertragen der Highlights von der Query-Response in die
     * glatten Objekte
     */
    private static final class HighlightAddingFn implements Function<ChatSearchResultEntry, ChatSearchResultEntry> {

        /**
         * SOLR-Modell, welches von Nachrichten-ID auf Felder und deren Highlights mappt
         */
        private final Map<String, Map<String, List<String>>> _highlights;

        /**
         * The map is kept as given. It is keyed by Solr document id, which is the message id
         * string that toSolrInputDocument writes into the "id" field.
         */
        @ParametersAreNonnullByDefault
        private HighlightAddingFn(final Map<String, Map<String, List<String>>> highlights) {
            _highlights = highlights;
        }

        /**
         * Looks up the entry's highlights by its id and takes the snippets of the "text" field. An
         * entry with no highlight map or no text snippets gets an empty list, so textHighlighted
         * is always set. A null input returns null, and search filters such results out.
         */
        @Override
        public ChatSearchResultEntry apply(final ChatSearchResultEntry input) {
            if (input == null) {
                return null;
            }

            List<String> textHighlighted = null;
            final Map<String, List<String>> highlightedFields = _highlights.get(input.getId());

            if (highlightedFields != null) {
                textHighlighted = highlightedFields.get("text");
            }

            if (textHighlighted != null) {
                input.setTextHighlighted(ImmutableList.copyOf(textHighlighted));
            } else {
                input.setTextHighlighted(ImmutableList.of());
            }
            return input;
        }

    }

    private static final Logger LOG = LoggerFactory.getLogger(ChatSearchServiceImpl.class);

    /**
     * Anzahl der Konversationen, die pro Aufruf in die Queue geschrieben werden
     */
    private static final int CONVERSATION_QUEUE_BATCH_SIZE = 10;

    /**
     * Zeitspanne fuer die Sperre bevor sie wieder freigegeben wird, fuer den Fall dass die Sperre auf Grund eines DB
     * Fehlers nicht freigegeben wurde.
     */
    private static final long UNLOCK_EVENT_TIME = 1000 * 60 * 5;

    /**
     * Anzahl der zu verarbeitenden Eintraege
     */
    private static final int QUEUE_PROCESS_BATCH_SIZE = 100;

    private final ChatSearchQueueDAO _chatSearchQueueDAO;

    private final MessageReadDataService _messageReadDataService;

    /**
     * Used only by search. The configuration hands out the write client here when no separate read
     * client was built.
     */
    private final SolrClient _readChatSolrServer;

    /**
     * Receives every delete, add and commit made by this service.
     */
    private final SolrClient _writeChatSolrServer;

    private final QueueStatisticsService _queueStatisticsService;

    /**
     * Passed as the softCommit flag of each commit call.
     */
    private final boolean _useSoftCommit;

    @SuppressWarnings("javadoc")
    @Autowired
    public ChatSearchServiceImpl(final ChatSearchQueueDAO chatSearchQueueDAO,
                                 final MessageReadDataService messageReadDataService,
                                 @Qualifier("readChatSolrServer") final SolrClient readChatSolrServer,
                                 @Qualifier("writeChatSolrServer") final SolrClient writeChatSolrServer,
                                 final QueueStatisticsService queueStatisticsService,
                                 @Value("${SOLR.useSoftCommit}") boolean useSoftCommit) {
        _chatSearchQueueDAO = chatSearchQueueDAO;
        _messageReadDataService = messageReadDataService;
        _readChatSolrServer = readChatSolrServer;
        _writeChatSolrServer = writeChatSolrServer;
        _queueStatisticsService = queueStatisticsService;
        _useSoftCommit = useSoftCommit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChatSearchResult search(final ConversationId conversationId,
                                   final String searchString,
                                   final ChatSearchSortType sortType,
                                   final int offset,
                                   final int numberOfResults,
                                   AuthorizationCheckContextWithUserId authorizationContext)
            throws ServiceException {
        // The authorization check runs before the blank-string shortcut, so a caller without read
        // access on the conversation fails even for an empty search.
        authorizationContext.check(conversationId, StaticAction.CONVERSATION_READ);

        // A blank or whitespace-only string returns a total of 0 and no entries without contacting
        // Solr.
        if (searchString.trim().isEmpty()) {
            return new ChatSearchResult(0, ImmutableList.of());
        }

        final SolrQuery query = new SolrQuery();
        query.setQuery(searchString);
        // This filter restricts hits to documents whose parent_id equals this conversation, which
        // is the value toSolrInputDocument writes.
        query.addFilterQuery("parent_id:" + conversationId.asString());
        // Paging example: offset 20 with numberOfResults 10 asks Solr for hits 21 to 30.
        query.set(CommonParams.START, offset);
        query.set(CommonParams.ROWS, numberOfResults);
        // A null sortType falls back to newest first.
        query.set(CommonParams.SORT, sortType != null
                ? sortType.getSortValue()
                : ChatSearchSortType.DATE_DESCENDING.getSortValue());

        try {
            final QueryResponse response = _readChatSolrServer.query(query, SolrRequest.METHOD.POST);
            final List<ChatSearchResultEntry> entries = response.getBeans(ChatSearchResultEntry.class);
            final ImmutableList<ChatSearchResultEntry> entriesWithHighlights =
                    FluentIterable.from(entries).transform(new HighlightAddingFn(response.getHighlighting()))
                            .filter(Predicates.notNull()).toList();
            // The total is numFound, the hit count for the whole query rather than for the page.
            // For example, 57 matches with a page size of 10 give a total of 57 and at most 10
            // entries. The long count is cast to int.
            return new ChatSearchResult((int) response.getResults().getNumFound(), entriesWithHighlights);
        } catch (SolrServerException | IOException e) {
            // Solr and I/O failures are logged and rethrown as ServiceException.
            LOG.error("Error searching for chat messages", e);
            throw new ServiceException("Error searching for chat messages", e);
        }
    }

    @Override
    public void fullImport(boolean deleteFirst) throws ServiceException {
        if (deleteFirst) {
            clearIndex();
        }
        _chatSearchQueueDAO.deleteAll();
        enqueueAllMessages();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearIndex() {
        try {
            // Deletes every document and commits immediately, unlike queue processing, where
            // commits wait for the end of a batch. Failures become ServiceException.
            _writeChatSolrServer.deleteByQuery("*:*");
            _writeChatSolrServer.commit(false, true, _useSoftCommit);
            LOG.debug("Successfully deleted all chat messages from index");
        } catch (SolrServerException | IOException e) {
            LOG.error("Error while deleting chat messages from index for full import", e);
            throw new ServiceException("Error while deleting chat messages from index for full import", e);
        }
    }

    /**
     * Sucht alle Konversationen aller Benutzer und reiht deren Nachrichten in die Queue ein.
     */
    private void enqueueAllMessages() {
        final ImmutableSet<ConversationId> allConversations =
                _messageReadDataService.getConversationIdsForAllUsers();
        // Example: 25 conversations give three insertChatMessages calls with 10, 10 and 5
        // conversation ids, and each call carries its own DateTime.now().
        final List<List<ConversationId>> conversationPartitions = Lists
                .partition(ImmutableList.copyOf(allConversations), CONVERSATION_QUEUE_BATCH_SIZE);
        for (List<ConversationId> conversationPartition : conversationPartitions) {
            _chatSearchQueueDAO.insertChatMessages(conversationPartition, DateTime.now());
        }

        LOG.debug("Added messages from {} conversations to queue.",
                allConversations.size());
    }

    @Override
    public void processQueue() {
        // Before fetching, entries whose lock is older than UNLOCK_EVENT_TIME (1000 * 60 * 5 =
        // 300000) are released, so entries left locked by an earlier failed run can be fetched
        // again.
        _chatSearchQueueDAO.unlockStuckIds(UNLOCK_EVENT_TIME);

        // Fetches up to 100 entries at a time and repeats until fetchNext returns an empty list.
        // Each batch is reported to the statistics service before it is indexed.
        for (ImmutableList<DBChatSearchQueueItem> items = _chatSearchQueueDAO
                .fetchNext(QUEUE_PROCESS_BATCH_SIZE); !items
                .isEmpty(); items = _chatSearchQueueDAO.fetchNext(QUEUE_PROCESS_BATCH_SIZE)) {
            reportStatistics(items);
            processQueueItems(items);
        }
    }

    /**
     * Verarbeitet alle angegebenen Queue Eintraege.
     */
    private void processQueueItems(ImmutableList<DBChatSearchQueueItem> items) {
        try {
            // The same id may sit in several queue entries; collecting into a set handles it once
            // per batch.
            final ImmutableSet<AbstractUUIDBasedItemId> itemIds =
                    items.stream().map(DBChatSearchQueueItem.TO_ITEM_ID).collect(ImmutableSet.toImmutableSet());

            final ImmutableSet<ChatMessageId> messageIds =
                    itemIds.stream().filter(id -> id instanceof ChatMessageId).map(id -> (ChatMessageId) id)
                            .collect(ImmutableSet.toImmutableSet());
            // Within one batch, message ids are handled before conversation ids, and both sets of
            // changes go out with the single commit below.
            handleSingleMessageEvents(messageIds);

            final ImmutableSet<ConversationId> conversationIds =
                    itemIds.stream().filter(id -> id instanceof ConversationId).map(id -> (ConversationId) id)
                            .collect(ImmutableSet.toImmutableSet());
            handleWholeConversationEvents(conversationIds);

            _writeChatSolrServer.commit(false, true, _useSoftCommit);
            LOG.debug("Indexing chat messages successfully finished.");
        } catch (SolrServerException | IOException | RuntimeException e) {
            LOG.error("Error while indexing chat messages", e);
        } finally {
            // This runs on success and on failure, so fetched entries are always removed from the
            // queue and a failed batch is not processed again by itself.
            _chatSearchQueueDAO.deleteByIds(FluentIterable.from(items).transform(DBChatSearchQueueItem.TO_ID));
        }
    }

    /**
     * Verarbeitet alle Events in denen eine Conversation komplett geloescht wurde.
     */
    private void handleWholeConversationEvents(ImmutableSet<ConversationId> conversationIds)
            throws IOException, SolrServerException {
        if (conversationIds.isEmpty()) {
            return;
        }

        // Only conversations that the data service no longer returns are removed. For example,
        // with ids {A, B} where only A is found, B's documents are deleted by parent_id and A's
        // documents are left as they are.
        final ImmutableMap<ConversationId, Conversation> existingConversations =
                _messageReadDataService.getConversationsByIds(conversationIds);

        final ImmutableSet<ConversationId> conversationsToDelete =
                conversationIds.stream().filter(id -> !existingConversations.containsKey(id))
                        .collect(ImmutableSet.toImmutableSet());

        // Loeschung der Nachrichten nicht mehr vorhandener Konversationen
        if (!conversationsToDelete.isEmpty()) {
            for (final ConversationId id : conversationsToDelete) {
                _writeChatSolrServer.deleteByQuery("parent_id:" + id);
            }

            LOG.debug("Indexing chat messages will delete messages for {}", conversationIds);
        }
    }

    /**
     * Verarbeitet alle Events in denen das Einfuegen/Loeschen einer einzelnen Nachricht stattfand.
     */
    private void handleSingleMessageEvents(ImmutableSet<ChatMessageId> messageIds)
            throws SolrServerException, IOException {
        if (messageIds.isEmpty()) {
            return;
        }

        // Loads the current state of each id. An id missing from the returned map is treated as
        // gone.
        final ImmutableMap<ChatMessageId, ChatMessage> messagesFromDb =
                _messageReadDataService.getMessagesByIds(messageIds);

        final ImmutableList.Builder<String> idsToDeleteBuilder = ImmutableList.builder();
        final ImmutableList.Builder<SolrInputDocument> docsToUpdateBuilder = ImmutableList.builder();

        // A text message is indexed with its text and an attachment message with its attachment's
        // file name. Every other case goes to the delete list, including ids not found and
        // messages of any other class.
        for (final ChatMessageId messageId : messageIds) {
            ChatMessage message = messagesFromDb.get(messageId);
            if (message != null && message instanceof TextChatMessage) {
                TextChatMessage textMessage = (TextChatMessage) message;
                docsToUpdateBuilder.add(toSolrInputDocument(textMessage, textMessage
                        .getMessage()));
            } else if (message != null && message instanceof AttachmentChatMessage) {
                AttachmentChatMessage attachmentMessage = (AttachmentChatMessage) message;
                docsToUpdateBuilder
                        .add(toSolrInputDocument(attachmentMessage, attachmentMessage
                                .getAttachment().getFilename()));
            } else {
                // Nicht mehr vorhandene oder nicht indizierbare Nachrichten werden aus dem Index entfernt
                idsToDeleteBuilder.add(messageId.asString());
            }
        }

        final ImmutableList<String> idsToDelete = idsToDeleteBuilder.build();
        final ImmutableList<SolrInputDocument> docsToUpdate = docsToUpdateBuilder.build();

        // Loeschung der Nachrichten
        if (!idsToDelete.isEmpty()) {
            // Deletes are sent before adds. Neither is committed here; processQueueItems commits
            // after both handlers have run.
            _writeChatSolrServer.deleteById(idsToDelete);
        }

        // Update der anderen Nachrichten
        if (!docsToUpdate.isEmpty()) {
            _writeChatSolrServer.add(docsToUpdate);
        }

        LOG.debug("Indexing chat messages will update {} messages and delete {} messages...",
                docsToUpdate.size(), idsToDelete.size());
    }

    /**
     * Meldet dem Queue Statistics Service, dass die {@code items} aus der Queue entnommen wurden.
     */
    private void reportStatistics(ImmutableList<DBChatSearchQueueItem> items) {
        // Collects each item's creation time in fetch order, and these times are passed to the
        // statistics service for the CHAT_SEARCH queue.
        ImmutableList<DateTime> timestamps = FluentIterable.from(items)
                .transform(new Function<DBChatSearchQueueItem, DateTime>() {
                    @Override
                    public DateTime apply(DBChatSearchQueueItem input) {
                        return input.getCreatedAt();
                    }
                }).toList();
        _queueStatisticsService.itemsDequeued(QueueName.CHAT_SEARCH, timestamps);
    }

    /**
     * Bildet eine Nachrichten auf dem fuer den SolrServer indizierten Objekt ab
     * <p>
     * Das Objekt wird nicht sofort verschickt, sondern muss noch als Batch verschickt werden
     *
     * @param message die Nachricht
     * @param text der zu indizierende Text
     */
    @Nonnull
    private SolrInputDocument toSolrInputDocument(final ChatMessage message, final String text) {
        final SolrInputDocument result = new SolrInputDocument();

        // These field names must match what search relies on: "id" for the highlight lookup,
        // "parent_id" for the conversation filter, and "text" for the highlighted field.
        result.addField("id", message.getId().asString());
        result.addField("parent_id", message.getConversationId().asString());
        result.addField("author_id", message.getSentFrom().asString());
        result.addField("text", text);
        // The creation date is converted with toDate before it is stored.
        result.addField("create_date", message.getCreateDate().toDate());
        result.addField("type", message.getType().name());

        return result;
    }

    /**
     * Prueft, ob die ChatMessage vom Indexer beachtet werden soll, und reiht sie in diesem Fall in die Queue ein.
     *
     * @param event Chatnachricht, die geschickt wurde
     */
    @Subscribe
    public void onChatMessageAddedOrDeleted(final ChatMessageAddedOrDeletedEvent event) {
        final ChatMessage message = event.getMessage();

        // Only these three types are queued. A deleted chat message is queued too, so that
        // processing can remove its document when it no longer loads as a text or attachment
        // message.
        if (message.getType() == ChatMessageType.CHAT_MESSAGE
                || message.getType() == ChatMessageType.ATTACHMENT_CHAT_MESSAGE
                || message.getType() == ChatMessageType.DELETED_CHAT_MESSAGE) {
            _chatSearchQueueDAO.insert(ImmutableSet.of(message.getId()), DateTime.now());
        }
    }

    @Subscribe
    public void onConversationDeleted(final ConversationDeletedEvent event) {
        // Queues the conversation id itself. Processing deletes that conversation's documents only
        // if the conversation no longer exists.
        _chatSearchQueueDAO.insert(ImmutableSet.of(event.getConversationId()), DateTime.now());
    }

    @Override
    public long getQueueSize() {
        // Counts entries that are still waiting in the queue table, as reported by the DAO.
        return _chatSearchQueueDAO.getQueueSize();
    }
}
