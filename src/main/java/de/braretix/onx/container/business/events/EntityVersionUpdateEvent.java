package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * {@link ServerEvent} that indicates that a version
 * feature was added (and that the version has a new revision).
 * 
 *
 */
public class EntityVersionUpdateEvent implements ServerEvent {

	// consider refactoring, so that entity version events have information about the revision
	private final EntityVersion _entityVersion;

	/**
	 * Base for the status and archive events. It holds only the version object passed in, with no
	 * revision information.
	 */
	public EntityVersionUpdateEvent(@Nonnull final EntityVersion entityVersion) {
		super();
		_entityVersion = entityVersion;
	}

	

	@Nonnull
	public EntityVersion getVersion() {
		return _entityVersion;
	}
}
