/*
 * Converts between UUID column values and ConversationSearchIndexQueueEntryId for iBatis by
 * handing the UUID-based base handler the id class and a factory that wraps each UUID in a new id.
 */
package de.braretix.onx.searchnew.integration.persistence;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractUUIDBasedIdTypeHandlerCallback;
import de.braretix.onx.searchnew.shared.server.model.ConversationSearchIndexQueueEntryId;

import java.util.UUID;

public class ConversationSearchIndexQueueEntryIdTypeHandlerCallback extends AbstractUUIDBasedIdTypeHandlerCallback<ConversationSearchIndexQueueEntryId> {

	public ConversationSearchIndexQueueEntryIdTypeHandlerCallback() {
		super(ConversationSearchIndexQueueEntryId.class);
	}

	@Override
	protected ConversationSearchIndexQueueEntryId createId(UUID uuid) {
		return new ConversationSearchIndexQueueEntryId(uuid);
	}
}
