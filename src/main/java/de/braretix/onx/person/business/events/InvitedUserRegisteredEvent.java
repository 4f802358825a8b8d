/*
 * Server event pairing a newly registered person's id with the ids of all persons who had invited
 * them. Both values are fixed at construction and read back through the getters.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.Set;

import javax.annotation.Nonnull;

public class InvitedUserRegisteredEvent implements ServerEvent
{
    /**
     * Always truthy.
     */
    private final PersonId _invitedUserId;

    /**
     * Always truthy.
     */
    private final Set<PersonId> _inviterIds;

    public InvitedUserRegisteredEvent( @Nonnull PersonId invitedUserId, @Nonnull Set<PersonId> inviterIds )
    {
        _invitedUserId = invitedUserId;
        // The set is kept by reference, not copied. Changes the caller makes to it later therefore
        // show through getInviterIds.
        _inviterIds = inviterIds;
    }

    @Nonnull
    public PersonId getInvitedUserId()
    {
        return _invitedUserId;
    }

    @Nonnull
    public Set<PersonId> getInviterIds()
    {
        return _inviterIds;
    }
}
