/*
 * Server event naming a person and the friend being removed from that person's contacts. Both ids
 * are set once by the constructor and read through the getters.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class RemoveContactEvent implements ServerEvent
{

    /**
     * Always truthy.
     */
    private final PersonId _personId;

    /**
     * Always truthy.
     */
    private final PersonId _friendId;

    public RemoveContactEvent( @Nonnull PersonId personId, @Nonnull PersonId friendId )
    {
        _personId = personId;
        _friendId = friendId;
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

}
