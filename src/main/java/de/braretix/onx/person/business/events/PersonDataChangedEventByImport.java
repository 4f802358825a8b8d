/*
 * Concrete data-change event for imported updates; unlike the user variant, it carries only the
 * person id.
 */
package de.braretix.onx.person.business.events;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonDataChangedEventByImport extends PersonDataChangedEvent
{

    public PersonDataChangedEventByImport( final PersonId personId )
    {
        super( personId );
    }

}
