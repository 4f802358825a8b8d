/*
 * Declares the persistence contract for the chat search queue. Callers add item ids, or the chat
 * messages of whole conversations, with an optional creation time. fetchNext claims a batch,
 * deleteByIds removes handled entries, and unlockStuckIds works from an age in milliseconds.
 */
package de.braretix.onx.message.search.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.message.search.shared.model.db.ChatSearchQueueItemId;
import de.braretix.onx.message.search.shared.model.db.DBChatSearchQueueItem;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface ChatSearchQueueDAO {
    /**
     * A null creation date means the current time is used for both stored timestamps.
     */
    void insert(Iterable<? extends AbstractUUIDBasedItemId> itemIds, @Nullable DateTime creationDate);
    void insertChatMessages(Iterable<ConversationId> conversationIds, @Nullable DateTime creationDate);

    @Nonnull
    ImmutableList<DBChatSearchQueueItem> fetchNext(int limit);
    void deleteByIds(Iterable<ChatSearchQueueItemId> ids);
    void deleteAll();
    void unlockStuckIds(long maxProgressAgeMillis);
    int getQueueSize();
}
