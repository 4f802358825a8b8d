package de.braretix.onx.person.business.events;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonDataChangedEventByUser extends PersonDataChangedEvent
{

    private final DBPerson _oldData;

    private final DBPerson _newData;

    /**
     * The event's person id is taken from newData, so newData must not be null. oldData may be
     * null when there was no earlier state.
     */
    public PersonDataChangedEventByUser( @Nullable final DBPerson oldData, final DBPerson newData )
    {
        super( newData.getId() );
        _oldData = oldData;
        _newData = newData;
    }

    /**
     * Returns the "new" (i.e. updated data).
     *
     * If you need data of the "old" version instance use getOldData instead.
     *
     * @return the {@link DBPerson} of the updated data. Must be set.
     */
    @Nonnull
    public DBPerson getNewData()
    {
        return _newData;
    }

    /**
     * Returns the "old" data which is replaced by the update.
     *
     * @return the {@link DBPerson} of the old data or {@code null} if there is none.
     */
    @CheckForNull
    public DBPerson getOldData()
    {
        return _oldData;
    }

}
