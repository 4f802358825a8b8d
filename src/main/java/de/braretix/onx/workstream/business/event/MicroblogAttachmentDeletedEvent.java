/*
 * Immutable event value that pairs a workstream message id with an attachment item id; both are
 * set once in the constructor and read back only through the getters.
 */
package de.braretix.onx.workstream.business.event;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Arguments are non-null by default only as a tool hint; the constructor stores them without any
 * runtime check.
 */
@ParametersAreNonnullByDefault
public class MicroblogAttachmentDeletedEvent implements ServerEvent {
	private final WorkstreamMessageId _id;
	private final ItemId _attachmentId;

	public MicroblogAttachmentDeletedEvent(final WorkstreamMessageId id, final ItemId attachmentId) {
		_id = id;
		_attachmentId = attachmentId;
	}

	@Nonnull
	public WorkstreamMessageId getWorkstreamMessageId() {
		return _id;
	}

	@Nonnull
	public ItemId getAttachmentId() {
		return _attachmentId;
	}
}
