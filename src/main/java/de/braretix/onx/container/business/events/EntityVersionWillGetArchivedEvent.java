package de.braretix.onx.container.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * {@link ServerEvent} that indicates that an EntityVersion previously on {@link EntityVersionStatus#DEPLOYED}
 * will get archived within {@link #getNumberOfDaysTillArchive()} if no new entity version will get deployed.
 * 
 *
 */
public class EntityVersionWillGetArchivedEvent extends EntityVersionUpdateEvent {

	private final PersonId _receiverId;
	private final int _numberOfDaysTillArchive;
	
	
	
	/**
	 * The receiver comes first and the version second, unlike the base constructor. The day count
	 * is stored unchecked, so zero or negative values pass through.
	 */
	public EntityVersionWillGetArchivedEvent(@Nonnull final PersonId receiverId, @Nonnull final EntityVersion version,
			final int numberOfDaysTillArchive) {
		
		super(version);
		_receiverId = receiverId;
		_numberOfDaysTillArchive = numberOfDaysTillArchive;
	}
	
	@Nonnull
	public PersonId getReceiverId() {
		return _receiverId;
	}

	public int getNumberOfDaysTillArchive() {
		return _numberOfDaysTillArchive;
	}
}
