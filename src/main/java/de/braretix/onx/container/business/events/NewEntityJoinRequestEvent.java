package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Event that gets send if a person request membership of an entity
 * 
 *
 */
public class NewEntityJoinRequestEvent implements ServerEvent {

	private final PersonId _requesterId;
	private final EntityId _entityId;

	/**
	 * Both ids are stored as given. Nothing is looked up or validated here, so the entity may not
	 * exist.
	 */
	public NewEntityJoinRequestEvent(@Nonnull final PersonId requesterId, @Nonnull final EntityId entityId) {
		_requesterId = requesterId;
		_entityId = entityId;
	}

	/**
	 * 
	 * @return The ID of the person who requested membership
	 */
	@Nonnull
	public PersonId getRequesterId() {
		return _requesterId;
	}

	/**
	 * 
	 * @return The ID of the entity which is requested to be joint
	 */
	@Nonnull
	public EntityId getEntityId() {
		return _entityId;
	}

}
