/*
 * Wraps a UUID as the typed id of a search index queue entry; random() builds one from
 * UUID.randomUUID(), as the queue entry constructor does for each new entry.
 */
package de.braretix.onx.searchnew.shared.server.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

import javax.annotation.Nonnull;

public class ConversationSearchIndexQueueEntryId extends AbstractUUIDBasedId {

	private static final long serialVersionUID = 1L;

	public ConversationSearchIndexQueueEntryId(final UUID id) {
		super(id);
	}

	@Nonnull
	public static ConversationSearchIndexQueueEntryId random() {
		return new ConversationSearchIndexQueueEntryId(UUID.randomUUID());
	}
}
