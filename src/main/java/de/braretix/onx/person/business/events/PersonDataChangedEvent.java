/*
 * Abstract layer between ProfileChangedEvent and its import- and user-triggered subclasses; it
 * only passes the person id up.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class PersonDataChangedEvent extends ProfileChangedEvent
{

    public PersonDataChangedEvent( final PersonId personId )
    {
        super( personId );
    }

}
