package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * {@link ServerEvent} that indicates the a entity version
 * status update.
 * 
 *
 */
public class EntityVersionStatusUpdateEvent extends EntityVersionUpdateEvent {

	private final PersonId _actorId;

	/**
	 * Guava's ImmutableSet keeps listeners from changing the recipients after the event is
	 * created.
	 */
	private final ImmutableSet<PersonId> _personsToNotify;

	public EntityVersionStatusUpdateEvent(@Nonnull final EntityVersion entityVersion,
		@Nonnull final PersonId actorId, @Nonnull final ImmutableSet<PersonId> personsToNotify) {
		super(entityVersion);
		_actorId = actorId;
		_personsToNotify = personsToNotify;
	}

	/**
	 * 
	 * @return the id of actor who caused the event
	 */
	@Nonnull
	public PersonId getActorId() {
		return _actorId;
	}

	/**
	 * 
	 * @return a set of all contact persons of the entity version
	 */
	@Nonnull
	public ImmutableSet<PersonId> getPersonsToNotify() {
		return _personsToNotify;
	}

}
