package de.braretix.onx.calendar.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * defines basic calendar feed data service methods, but does NOT
 * call autorization framework
 */
@ParametersAreNonnullByDefault
public interface CalendarFeedWriteDataService
{

    /**
     * Implementations must drop cached lookups for both the person and token directions after
     * writing.
     */
    int createICalAccessToken(String newToken, PersonId personId);

    void invalidateICalAccessToken(PersonId personId);

    void updateTokenStatus(PersonId personId, boolean active);
}
