/*
 * Declares the calendar feed operations: getting a person's iCal access token, building ICS text
 * from a token or from a list of entity details, and invalidating a user's token or changing its
 * active status. Reading ICS by token and creating ICS can both throw permission-denied, and
 * creation can also reject invalid ids.
 */
package de.braretix.onx.calendar.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.calendar.shared.model.ICalAccessToken;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityDetails;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CalendarFeedService
{

    @Nonnull
    ICalAccessToken getICalAccessToken(PersonId personId);

    @Nonnull
    String getICS(String token) throws PermissionDeniedException;

    @Nonnull
    String createICS(PersonId myself, List<EntityDetails> entityDetails) throws InvalidIdServiceException, PermissionDeniedException;

    void invalidateICalTokenForUser(PersonId myself);

    void updateTokenStatus(PersonId myself, boolean active);
}
