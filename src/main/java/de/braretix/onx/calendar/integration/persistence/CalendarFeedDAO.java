/*
 * Declares persistence operations for iCal access tokens kept per person: creating and deleting a
 * token, switching its active flag, and looking one up by token string or by person. Both lookups
 * may return null when nothing matches.
 */
package de.braretix.onx.calendar.integration.persistence;

import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CalendarFeedDAO {
	int createICalAccessToken(String token, PersonId person);
	int invalidateICalAccessToken(PersonId person);
	
	@CheckForNull
	DBICalAccessToken getAccessTokenByTokenId(String token);
	@CheckForNull
	DBICalAccessToken getAccessTokenByPersonId(PersonId personId);
	void updateTokenStatus(PersonId personId, boolean isActive);
}
