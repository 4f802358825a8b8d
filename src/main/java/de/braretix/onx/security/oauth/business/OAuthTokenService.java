package de.braretix.onx.security.oauth.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A service for oauth token.
 */
@ParametersAreNonnullByDefault
public interface OAuthTokenService {

    /**
     * Counts all access tokens for a given person.
     *
     * @param personId person ID
     * @return number of access tokens
     */
    long countAccessTokensByPersonId(PersonId personId);

    /**
     * Deletes all active, valid access tokens for given person ID. Make sure that an appropriate authorization
     * check is done (typically scope:oauth on about person).
     *
     * @param personId person ID
     */
    void deleteAccessTokensByPersonId(PersonId personId);

    /**
     * Deletes all active, valid access token of the given client and given person ID. Make sure that an
     * appropriate authorization check is done (typically scope:oauth on about person).
     *
     * @param personId          to be revoked tokens of
     * @param forbiddenClientId to be revoked tokens of
     */
    void deleteAccessTokensByPersonIdWithClientId(PersonId personId, Set<OAuthClientId> forbiddenClientId);

    /**
     * Counts all access token of the given client and given person ID. Make sure that an appropriate authorization
     * check is done (typically scope:oauth on about person).
     */
    long countAccessTokensByPersonIdWithClientId(PersonId personId, Set<OAuthClientId> forbiddenClientIds);
}
