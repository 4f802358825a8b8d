package de.braretix.onx.calendar.business;

import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * defines basic calendar feed data service methods, but does NOT
 * call autorization framework
 */
@ParametersAreNonnullByDefault
public interface CalendarFeedReadDataService
{
    /**
     * Null when the person has no token record.
     */
    @CheckForNull
    DBICalAccessToken getTokenByPersonId(PersonId personId);

    /**
     * Looks up the whole token record by its token string; null when none matches.
     */
    @CheckForNull
    DBICalAccessToken getPersonIdByToken(String token);


}
