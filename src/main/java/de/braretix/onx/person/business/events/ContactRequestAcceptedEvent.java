/*
 * Server event naming the two persons of an accepted contact request: the one who accepted it and
 * the one who had sent it. Both ids are stored in final fields and handed back unchanged by the
 * getters.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class ContactRequestAcceptedEvent implements ServerEvent
{
    /**
     * Always truthy.
     */
    private final PersonId _acceptorId;

    /**
     * Always truthy.
     */
    private final PersonId _requesterId;

    public ContactRequestAcceptedEvent( @Nonnull PersonId acceptorId, @Nonnull PersonId requesterId )
    {
        _acceptorId = acceptorId;
        _requesterId = requesterId;
    }

    @Nonnull
    public PersonId getAcceptorId()
    {
        return _acceptorId;
    }

    @Nonnull
    public PersonId getRequesterId()
    {
        return _requesterId;
    }
}
