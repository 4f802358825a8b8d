/*
 * Server event naming the person who declined a contact request and the other person in that
 * request. The ids are set once in the constructor and read through the two getters.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class ContactRequestDeclinedEvent implements ServerEvent
{
    /**
     * Always truthy.
     */
    private final PersonId _decliningPerson;

    /**
     * Always truthy.
     */
    private final PersonId _otherPerson;

    public ContactRequestDeclinedEvent( @Nonnull PersonId decliningPerson, @Nonnull PersonId otherPerson )
    {
        _decliningPerson = decliningPerson;
        _otherPerson = otherPerson;
    }

    @Nonnull
    public PersonId getDecliningPerson()
    {
        return _decliningPerson;
    }

    @Nonnull
    public PersonId getOtherPerson()
    {
        return _otherPerson;
    }
}
