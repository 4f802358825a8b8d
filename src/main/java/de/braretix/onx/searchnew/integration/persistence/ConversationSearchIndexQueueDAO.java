/*
 * Declares the persistence operations on the conversation search index queue: inserting entries,
 * bulk-queuing every conversation for an index type, counting rows, claiming the next batch, and
 * deleting rows by entry id, by conversation or all at once. In the Ibatis implementation in this
 * document, fetchNext marks the rows it returns as in progress, and unlockStuckIds releases marks
 * older than a given age.
 */
package de.braretix.onx.searchnew.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.searchnew.business.model.ConversationIndexType;
import de.braretix.onx.searchnew.shared.server.model.ConversationSearchIndexQueueEntryId;
import de.braretix.onx.searchnew.shared.server.model.DBConversationSearchIndexQueueEntry;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ConversationSearchIndexQueueDAO {
	
	void create(Set<DBConversationSearchIndexQueueEntry> entries);

	void deleteAll();

	long getQueueSize();

	@Nonnull
	ImmutableList<DBConversationSearchIndexQueueEntry> fetchNext(int maxItems);

	void deleteByIds(Iterable<ConversationSearchIndexQueueEntryId> ids);

	/**
	 * The argument is an age in milliseconds; the implementation subtracts it from the clock's
	 * current time to get the cutoff it passes to its unlock statement.
	 */
	void unlockStuckIds(long millis);
	
	void insertAllConversations(ConversationIndexType indexType);
	
	void deleteByConversationId(ImmutableSet<ConversationId> conversationIds);

}
