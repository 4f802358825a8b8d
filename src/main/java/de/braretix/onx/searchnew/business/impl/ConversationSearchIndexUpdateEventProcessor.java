/*
 * Turns update events into conversation search index queue entries. processEventsOfType maps
 * conversation updates and deletions to CONVERSATION entries and chat message updates to MESSAGE
 * entries, and it ignores every other event type. Each entry carries the current clock time.
 * Indexing itself happens later, when the index service processes its queue.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.business.UpdateEventProcessor;
import de.braretix.onx.events.shared.server.model.UpdateEventType;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.searchnew.business.ConversationSearchIndexService;
import de.braretix.onx.searchnew.business.model.ConversationIndexType;
import de.braretix.onx.searchnew.shared.server.model.DBConversationSearchIndexQueueEntry;
import de.braretix.toolbox.clock.Clock;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("conversationSearchIndexUpdateEventProcessor")
@ParametersAreNonnullByDefault
public class ConversationSearchIndexUpdateEventProcessor implements UpdateEventProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(ConversationSearchIndexUpdateEventProcessor.class);
    @Autowired
    private ConversationSearchIndexService _searchIndexService;

    @Autowired
    private Clock _clock;

    @Override
    public void processEventsOfType(UpdateEventType eventType, Set<ItemId> itemIds) {

        LOG.info("Processing events...");

        switch (eventType) {
            case CONVERSATION_UPDATED:
            // Deletions queue the same entry type as updates; the queue processing detects the
            // missing conversation and deletes it from the index.
            case CONVERSATION_DELETED:
                index(itemIds, ConversationId.class, ConversationIndexType.CONVERSATION);
                break;
            case CHAT_MESSAGE_UPDATED:
                index(itemIds, ChatMessageId.class, ConversationIndexType.MESSAGE);
                break;
            default:
                break;
        }
    }

    /**
     * The ids are filtered by class, so ids of other types in the event set are ignored. Each
     * remaining id gets _clock.now() as its creation time and the given index type.
     */
    private void index(Set<ItemId> itemIds, Class<? extends AbstractUUIDBasedItemId> desiredClass, ConversationIndexType indexType) {
        ImmutableSet<DBConversationSearchIndexQueueEntry> indexingItems =
                FluentIterable.from(itemIds)
                        .filter(desiredClass)
                        .transform(id -> new DBConversationSearchIndexQueueEntry(id, _clock.now(), indexType))
                        .toSet();
        // An empty result, for example when no id matches the class, queues nothing.
        if (!CollectionUtil.isEmpty(indexingItems)) {
            _searchIndexService.queueItemsForIndex(indexingItems);
        }
        LOG.info("Processing events done!");
    }
}
