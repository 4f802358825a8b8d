package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * 
 * This event is triggered if a user, belonging to the same tenant invites
 * other users (via internal user invitation mail) to a specific entity.
 *
 */
@ParametersAreNonnullByDefault
public class NewEntityMembershipInternalInvitationsEvent implements ServerEvent{
	
	private final PersonId _inviterId;
	
	private final EntityId _entityId;
	
	/**
	 * This is a plain Set, not an ImmutableSet as in other events. The caller's set is kept by
	 * reference, so later changes by the caller show through getInvitedPersons.
	 */
	private final Set<PersonId> _invitedPersons;
	
	private final String _invitationMessage;

	/**
	 * The parameters run inviter, invited persons, entity, message, which is not the field order.
	 * The class annotation makes them all non-null, but an empty message is still accepted.
	 */
	public NewEntityMembershipInternalInvitationsEvent(final PersonId inviterId,
		final Set<PersonId> invitedPersons, final EntityId entityId, final String invitationMessage) {
		
		_inviterId = inviterId;
		_invitedPersons = invitedPersons;
		_entityId = entityId;
		_invitationMessage = invitationMessage;
	}
	
	/**
	 * 
	 * @return the id of the inviter
	 */
	@Nonnull
	public PersonId getInviterId() {
		return _inviterId;
	}

	/**
	 * 
	 * @return the ids of all invited persons
	 */
	@Nonnull
	public Set<PersonId> getInvitedPersons() {
		return _invitedPersons;
	}

	/**
	 * 
	 * @return the id of the invited entity
	 */
	@Nonnull
	public EntityId getEntityId() {
		return _entityId;
	}
	
	/**
	 * 
	 * @return a user defined message accompanying the invitation
	 */
	@Nonnull
	public String getInvitationMessage()
	{
		return _invitationMessage;
	}
}
