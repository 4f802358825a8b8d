/*
 * Implements the chat search queue with a statement builder created for the "ChatSearchQueue"
 * statements. Both insert methods copy their input into a set, which drops duplicates, and stamp
 * createdAt and modifiedAt with one value. fetchNext claims a batch in two steps. It first selects
 * candidate ids and tags them with a random lock id. When it locks fewer rows than the limit, it
 * re-reads only the rows carrying that lock, so callers sharing a range each get their own rows.
 * The injected clock supplies the times used for locking and unlocking.
 */
package de.braretix.onx.message.search.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.message.search.integration.persistence.ChatSearchQueueDAO;
import de.braretix.onx.message.search.shared.model.db.ChatSearchQueueItemId;
import de.braretix.onx.message.search.shared.model.db.DBChatSearchQueueItem;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.toolbox.clock.Clock;

import java.util.Random;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisChatSearchQueueDAO implements ChatSearchQueueDAO {
    private final IbatisStatementBuilder _ibatisStatementBuilder;
    /**
     * Source of the lock id written by each fetchNext attempt; a 64-bit random value makes two
     * callers picking the same lock id very unlikely.
     */
    private final Random _random = new Random();
    private final Clock _clock;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisChatSearchQueueDAO(StatementBuilderFactory statementBuilderFactory, Clock clock) {
        _ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("ChatSearchQueue");
        _clock = clock;
    }

    @Override
    public void insert(Iterable<? extends AbstractUUIDBasedItemId> itemIds, DateTime creationDate) {
        // A null date is replaced by DateTime.now(), which is read from the system and not from
        // _clock.
        DateTime now = creationDate != null ? creationDate : DateTime.now();
        // ImmutableSet.copyOf drops duplicate ids before the statement runs; the map carries the
        // shared timestamps.
        _ibatisStatementBuilder.insert("insertItems").partition("itemIds", ImmutableSet.copyOf(itemIds),
                ImmutableMap.of("createdAt", now, "modifiedAt", now));
    }

    @Override
    public void insertChatMessages(Iterable<ConversationId> conversationIds, DateTime creationDate) {
        DateTime now = creationDate != null ? creationDate : DateTime.now();
        // Besides the conversation ids, the statement gets the item type CHAT_MESSAGE and a list
        // of the two chat message types as parameters.
        _ibatisStatementBuilder.insert("insertChatMessages").partition("conversationIds",
                ImmutableSet.copyOf(conversationIds),
                ImmutableMap.of("itemType", ItemType.CHAT_MESSAGE, "createdAt", now, "modifiedAt", now,
                        "messageTypes", ImmutableList.of(
                                ChatMessageType.CHAT_MESSAGE, ChatMessageType.ATTACHMENT_CHAT_MESSAGE)));
    }

    @Override
    public ImmutableList<DBChatSearchQueueItem> fetchNext(int limit) {
        ImmutableSet<ChatSearchQueueItemId> itemIds;
        Long random;
        int updated;

        // An update count of zero means none of the selected ids were marked, so the select is
        // repeated. The loop ends only when the queue reads empty or at least one id was marked.
        do {
            itemIds = _ibatisStatementBuilder.select("getNextItems").param(limit).asSet();

            if (itemIds.isEmpty()) {
                /* Queue is empty */
                return ImmutableList.of();
            }

            // A new lock id is drawn for each attempt; it later identifies the rows this call
            // owns.
            random = _random.nextLong();
            updated = _ibatisStatementBuilder.update("updateMarkInProgress").partition("ids", itemIds,
                    ImmutableMap.of("lockId", random, "modifiedAt", _clock.now()));
        } while (updated == 0);

        /* Does someone else have locked ids in the same range? */
        if (updated < limit) {
            /* Try again to re-read the same range to find our own ids. */
            itemIds = _ibatisStatementBuilder.select("getLockedItemIds").partition("ids", itemIds,
                    ImmutableMap.of("lockId", random)).asSet();
        }

        // Example: with a limit of 10, select returns 10 ids and the update marks 7. Only the 7
        // rows carrying this call's lock id are re-read and returned. If select returns only 4
        // ids, the re-read also runs, because 4 is below the limit.
        return _ibatisStatementBuilder.select("getByIds").partition(itemIds).asList();
    }

    @Override
    public void deleteByIds(Iterable<ChatSearchQueueItemId> ids) {
        // Duplicates are dropped by the set copy; an empty input gives an empty set.
        _ibatisStatementBuilder.delete("deleteByIds").partition(ImmutableSet.copyOf(ids));
    }

    @Override
    public void deleteAll() {
        _ibatisStatementBuilder.delete("deleteAll").noParam();
    }

    @Override
    public void unlockStuckIds(long maxProgressAgeMillis) {
        // Example: if the clock reads 12:00 and maxProgressAgeMillis is 600000, minimumDate is
        // 11:50. The two _clock.now() calls are separate and may differ slightly.
        DateTime minimumDate = _clock.now().minus(maxProgressAgeMillis);
        _ibatisStatementBuilder.update("unlockStuckEvents").param(
                ImmutableMap.of("modifiedAt", _clock.now(), "maxProgressDate", minimumDate));
    }

    @Override
    public int getQueueSize() {
        Integer result = _ibatisStatementBuilder.select("getQueueSize").noParam().singleObject();
        // A null query result is reported as a queue size of 0.
        return result != null ? result : 0;
    }
}
