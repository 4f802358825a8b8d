/*
 * Server event holding the acceptor and the requester of a new contact. It carries the same pair
 * as ContactRequestAcceptedEvent, but as a separate type the two can be told apart by class.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * An event signalling an accepted contact request.
 */
public class NewContactEvent implements ServerEvent
{
    /**
     * Always truthy.
     */
    private final PersonId _acceptorId;

    /**
     * Always truthy.
     */
    private final PersonId _requesterId;

    public NewContactEvent( @Nonnull PersonId acceptorId, @Nonnull PersonId requesterId )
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
