package de.braretix.onx.person.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This event occurs whenever a profile changes either as a consequence of user's own action or due to an imported
 * update.
 */
@ParametersAreNonnullByDefault
public class ProfileChangedEvent implements ServerEvent
{
    /**
     * Concrete itself and also the base of PersonDataChangedEvent, so a type check for this class
     * matches user edits and imports alike.
     */
    private final PersonId _personId;

    public ProfileChangedEvent( final PersonId personId )
    {
        _personId = personId;
    }

    /**
     * the ID of the newly created or updated person.
     *
     * @return the {@link PersonId}. Must be set.
     */
    @Nonnull
    public PersonId getPersonId()
    {
        return _personId;
    }

}
