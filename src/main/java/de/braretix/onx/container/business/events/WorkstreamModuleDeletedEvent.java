package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;

/**
 * Event which indicates that a workstream module was deleted
 */
public class WorkstreamModuleDeletedEvent implements ServerEvent {

	/**
	 * These are the microblog messages removed along with the module. Nothing here rejects an
	 * empty set.
	 */
	private final ImmutableSet<WorkstreamMessageId> _deletedMicroblogs;

	public WorkstreamModuleDeletedEvent(@Nonnull final ImmutableSet<WorkstreamMessageId> deletedMicroblogs) {
		_deletedMicroblogs = deletedMicroblogs;
	}

	/**
	 * @return IDs of the deleted microblogs
	 */
	@Nonnull
	public ImmutableSet<WorkstreamMessageId> getDeletedMicroblogs() {
		return _deletedMicroblogs;
	}

}
