/*
 * Server event carrying only the id of the person whose name changed. Unlike most events here, it
 * overrides toString for readable logs.
 */
package de.braretix.onx.person.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonNameChangedEvent implements ServerEvent
{
    private final PersonId _personId;

    public PersonNameChangedEvent( final PersonId personId )
    {
        _personId = personId;
    }

    @Nonnull
    public PersonId getPersonId()
    {
        return _personId;
    }

    /**
     * Guava's helper uses the class's simple name, giving text such as
     * PersonNameChangedEvent{personId=...}, with the id rendered by its own toString.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper( PersonNameChangedEvent.class ).add( "personId", _personId ).toString();
    }

}
