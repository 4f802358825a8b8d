/*
 * Queue-based contract for conversation search indexing: entries are queued first and processed in
 * a separate call, and the pending count can be read.
 */
package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.shared.server.model.DBConversationSearchIndexQueueEntry;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ConversationSearchIndexService {

	void queueItemsForIndex(Set<DBConversationSearchIndexQueueEntry> entriesToUpdate);

	/**
	 * process queue
	 */
	void processQueue();

	/**
	 *
	 * @return size of the queue
	 */
	long getQueueSize();
}
