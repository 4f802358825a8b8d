/*
 * Server event for a contact request from one person to another, together with the message sent
 * with it. All three values are fixed at construction and returned unchanged by the getters.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class NewContactRequestEvent implements ServerEvent
{
    /**
     * Always truthy.
     */
    private final PersonId _personId;

    /**
     * Always truthy.
     */
    private final PersonId _friendId;

    /**
     * Always truthy.
     */
    private final String _invitationMessage;

    public NewContactRequestEvent( @Nonnull PersonId personId,
                                   @Nonnull PersonId friendId,
                                   @Nonnull String invitationMessage )
    {
        _personId = personId;
        _friendId = friendId;
        _invitationMessage = invitationMessage;
    }

    @Nonnull
    public PersonId getPersonId()
    {
        return _personId;
    }

    @Nonnull
    public PersonId getFriendId()
    {
        return _friendId;
    }

    @Nonnull
    public String getInvitationMessage()
    {
        return _invitationMessage;
    }
}
