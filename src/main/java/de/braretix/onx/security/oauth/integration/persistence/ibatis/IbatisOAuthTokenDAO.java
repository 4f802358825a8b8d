/*
 * Implements token persistence with an ibatis statement builder obtained from the factory for
 * "OAuthToken". The insert builds a parameter map that omits null optional values. Lookups and
 * deletes pass the requested id set to partition. Every method except updateTokenExpiry catches
 * DAOException, logs its message, and returns 0, an empty map, or nothing. updateTokenExpiry has
 * no catch, so any exception from its statement reaches the caller.
 */
package de.braretix.onx.security.oauth.integration.persistence.ibatis;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;
import de.braretix.onx.security.oauth.integration.persistence.OAuthTokenDAO;
import de.braretix.onx.security.oauth.integration.persistence.model.DBOAuthToken;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service ("ibatisOAuthTokenDAO")
@ParametersAreNonnullByDefault
public class IbatisOAuthTokenDAO implements OAuthTokenDAO {
    
    private static final Logger LOG = LoggerFactory.getLogger (IbatisOAuthTokenDAO.class);
    
    // Set once in the constructor and used by every method.
    private final IbatisStatementBuilder _statementBuilder;
    
    @Autowired
    public IbatisOAuthTokenDAO (final StatementBuilderFactory statementBuilderFactory) {
        super ();
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder ("OAuthToken");
    }

    @Override
    public int createToken (
            final OAuthAccessTokenId accessToken, final DateTime accessTokenExpiry,
            final OAuthRefreshTokenId refreshToken, final DateTime refreshTokenExpiry,
            final OAuthClientId clientId,
            final String scope, final String grantType, final PersonId personId) {
        // Required values go straight into the builder. A null among them makes
        // ImmutableMap.Builder throw NullPointerException before the try is entered.
        final ImmutableMap.Builder<String, Object> nonNullMap = ImmutableMap.<String, Object> builder ()
                .put ("accessToken", accessToken)
                .put ("accessTokenExpiry", accessTokenExpiry)
                .put ("clientId", clientId)
                .put ("scope", scope)
                .put ("grantType", grantType);
        // The refresh token and its expiry are checked separately, so a row can be stored with
        // either one present and the other left out.
        if (refreshToken != null) {
            nonNullMap.put ("refreshToken", refreshToken);
        }
        if (refreshTokenExpiry != null) {
            nonNullMap.put ("refreshTokenExpiry", refreshTokenExpiry);
        }
        if (personId != null) {
            nonNullMap.put ("personId", personId);
        }
        try {
            // The insert result is discarded, and 1 is returned whenever no DAOException occurs.
            _statementBuilder.insert ("insertToken")
                    .param (nonNullMap.build ())
                    .orNull ();
            return 1;
        } catch (final DAOException e) {
            // The log line names the client id, not the access token that failed to insert.
            LOG.error ("error inserting oauth token {} : {}", clientId, e.getMessage ());
            return 0;
        }
    }

    @Override
    public int deleteToken (final Set<OAuthAccessTokenId> accessTokenIds) {
        try {
            // Returns the builder's count for the delete, or 0 after a logged failure.
            return _statementBuilder.delete ("deleteToken")
                    .partition (accessTokenIds);
        } catch (final DAOException e) {
            LOG.error ("error deleting oauth tokens {} : {}", accessTokenIds, e.getMessage ());
            return 0;
        }
    }

    @Override
    public int deleteTokenByClientIds (final Set<OAuthClientId> clientIds) {
        try {
            return _statementBuilder.delete ("deleteTokenByClient")
                    .partition (clientIds);
        } catch (final DAOException e) {
            LOG.error ("error deleting oauth tokens for clients {} : {}", clientIds, e.getMessage ());
            return 0;
        }
    }

    @Override
    public ImmutableMap<OAuthAccessTokenId, DBOAuthToken> getTokensByAccessTokenId (final Set<OAuthAccessTokenId> accessTokenIds) {
        try {
            // asMap is given "accessToken", which matches the key type of the returned map. On
            // failure an empty map comes back, the same as when none of the ids match.
            return _statementBuilder.select ("selectTokenByAccessToken")
                    .partition (accessTokenIds)
                    .asMap ("accessToken", null);
        } catch (final DAOException e) {
            LOG.error ("error fetching oauth tokens by access token {} : {}", accessTokenIds, e.getMessage ());
            return ImmutableMap.of ();
        }
    }

    @Override
    public ImmutableMap<OAuthRefreshTokenId, DBOAuthToken> getTokensByRefreshTokenId (final Set<OAuthRefreshTokenId> refreshTokenIds) {
        try {
            // Works the same way as the access-token lookup, but the map key is "refreshToken".
            return _statementBuilder.select ("selectTokenByRefreshToken")
                    .partition (refreshTokenIds)
                    .asMap ("refreshToken", null);
        } catch (final DAOException e) {
            LOG.error ("error fetching oauth tokens by refresh token {} : {}", refreshTokenIds, e.getMessage ());
            return ImmutableMap.of ();
        }
    }

    @Override
    public ImmutableListMultimap<PersonId, DBOAuthToken> getTokensByPersonId (final Set<PersonId> personIds) {
        try {
            // A ListMultimap keeps several values per key, so two tokens for one person can both
            // sit under that person's id.
            return _statementBuilder.select ("selectTokenByPerson")
                    .partition (personIds)
                    .asListMultimap ("personId", null);
        } catch (final DAOException e) {
            LOG.error ("error fetching oauth token ids by person ids {} : {}", personIds, e.getMessage ());
            return ImmutableListMultimap.of ();
        }
    }
    
    @Override
    public void deleteExpiredAccessTokens (final DateTime now) {
        try {
            // now is converted through toDate into a DateWithoutTimezone before being bound as
            // "now". The delete's result is discarded, and failures are only logged.
            _statementBuilder.delete ("deleteExpiredTokens")
                .param ("now", new DateWithoutTimezone (now.toDate ()));
        } catch (final DAOException e) {
            LOG.error ("Could not delete expired access tokens. {}", e.getMessage ());
        } 
    }

    @Override
    public int updateTokenExpiry (final OAuthAccessTokenId accessTokenId, final DateTime accessTokenExpiry, final DateTime refreshTokenExpiry) {
        // There is no try here, so a DAOException propagates. Both expiries are converted into
        // DateWithoutTimezone, as in deleteExpiredAccessTokens, whereas createToken binds its
        // DateTime values as given.
        return _statementBuilder.update ("updateTokenExpiry")
                .param (
                        "accessToken", accessTokenId,
                        "accessTokenExpiry", new DateWithoutTimezone (accessTokenExpiry.toDate ()),
                        "refreshTokenExpiry", new DateWithoutTimezone (refreshTokenExpiry.toDate ()))
                .intValue ();
    }

}
