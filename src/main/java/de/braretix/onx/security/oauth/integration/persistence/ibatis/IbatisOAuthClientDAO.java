/*
 * Implements the client persistence operations with an ibatis statement builder obtained from the
 * factory for "OAuthClient". Each write packs its arguments into an immutable parameter map,
 * leaving out optional values that are null, and runs one named statement. Every method catches
 * DAOException, logs only its message, and returns 0 or an empty list instead of throwing. Callers
 * therefore see a failure only through the return value.
 */
package de.braretix.onx.security.oauth.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.integration.persistence.OAuthClientDAO;
import de.braretix.onx.security.oauth.integration.persistence.model.DBOAuthClient;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service ("ibatisOAuthClientDAO")
@ParametersAreNonnullByDefault
public class IbatisOAuthClientDAO implements OAuthClientDAO {
    
    private static final Logger LOG = LoggerFactory.getLogger (IbatisOAuthClientDAO.class);
    
    // Shared by all methods. It is set once in the constructor and never reassigned.
    private final IbatisStatementBuilder _statementBuilder;
    
    @Autowired
    public IbatisOAuthClientDAO (final StatementBuilderFactory statementBuilderFactory) {
        super ();
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder ("OAuthClient");
    }
    
    @Override
    public int createClient (
            final OAuthClientId clientId, final String clientSecret,
            final String scope, final String authorizedGrantTypes, final String authorities,
            final Integer accessTokenValiditySeconds, final Integer refreshTokenValiditySeconds,
            final String redirectUris) {
        // ImmutableMap.Builder rejects null values. For that reason only the required arguments
        // are put here, and each optional one is added below only when present, so the statement
        // sees that key as absent. A null required argument throws NullPointerException at this
        // point, outside the try, so it is not turned into a 0 result.
        final ImmutableMap.Builder<String, Object> nonNullMap = ImmutableMap.<String, Object> builder ()
                .put ("clientId", clientId)
                .put ("scope", scope)
                .put ("authorizedGrantTypes", authorizedGrantTypes)
                .put ("authorities", authorities);
        if (clientSecret != null) {
            nonNullMap.put ("clientSecret", clientSecret);
        }
        if (accessTokenValiditySeconds != null) {
            nonNullMap.put ("accessTokenValiditySeconds", accessTokenValiditySeconds);
        }
        if (refreshTokenValiditySeconds != null) {
            nonNullMap.put ("refreshTokenValiditySeconds", refreshTokenValiditySeconds);
        }
        if (redirectUris != null) {
            nonNullMap.put ("redirectUris", redirectUris);
        }
        try {
            // The insert's return value is ignored. Reaching the next line only means no
            // DAOException was thrown, and the method then reports one created row.
            _statementBuilder.insert ("insertClient")
                    .param (nonNullMap.build ())
                    .orNull ();
            return 1;
        } catch (final DAOException e) {
            // Only the exception message is logged, without the stack trace, and the failure
            // becomes a 0 return.
            LOG.error ("error inserting oauth client {} : {}", clientId, e.getMessage ());
            return 0;
        }
    }
    
    @Override
    public ImmutableList<DBOAuthClient> getAllClients () {
        try {
            // On failure an empty list is returned, so an empty result alone does not mean there
            // are no clients.
            return _statementBuilder.select ("selectAllClients")
                    .noParam ()
                    .<DBOAuthClient>asList ();
        } catch (final DAOException e) {
            LOG.error ("error fetching all oauth clients : {}", e.getMessage ());
            return ImmutableList.of ();
        }
    }
    
    @Override
    public int updateClientById (
            final OAuthClientId clientId,
            final String scope, final String authorizedGrantTypes,
            final String authorities,
            final Integer accessTokenValiditySeconds, final Integer refreshTokenValiditySeconds,
            final String redirectUris) {
        // Uses the same null handling as createClient, but the map never carries a clientSecret
        // key.
        final ImmutableMap.Builder<String, Object> nonNullMap = ImmutableMap.<String, Object> builder ()
                .put ("clientId", clientId)
                .put ("scope", scope)
                .put ("authorizedGrantTypes", authorizedGrantTypes)
                .put ("authorities", authorities);
        if (accessTokenValiditySeconds != null) {
            nonNullMap.put ("accessTokenValiditySeconds", accessTokenValiditySeconds);
        }
        if (refreshTokenValiditySeconds != null) {
            nonNullMap.put ("refreshTokenValiditySeconds", refreshTokenValiditySeconds);
        }
        if (redirectUris != null) {
            nonNullMap.put ("redirectUris", redirectUris);
        }
        try {
            // Returns the builder's count directly. The catch below also returns 0, so callers
            // cannot tell a caught failure from a 0 that the update itself returns.
            return _statementBuilder.update ("updateClient")
                    .param (nonNullMap.build ());
        } catch (final DAOException e) {
            LOG.error ("error updating oauth client for {} : {}", clientId, e.getMessage ());
            return 0;
        }
    }
    
    @Override
    public int updateClientSecretById (
            final OAuthClientId clientId, final String clientSecret) {
        final ImmutableMap.Builder<String, Object> nonNullMap = ImmutableMap.<String, Object> builder ().put ("clientId", clientId);
        // A null secret leaves the clientSecret key out, so the statement receives only clientId.
        if (clientSecret != null) {
            nonNullMap.put ("clientSecret", clientSecret);
        }
        try {
            return _statementBuilder.update ("updateClientSecret")
                    .param (nonNullMap.build ());
        } catch (final DAOException e) {
            LOG.error ("error updating oauth client secret for {} : {}", clientId, e.getMessage ());
            return 0;
        }
    }
    
    @Override
    public int deleteClientsById (final Set<OAuthClientId> ids) {
        try {
            // The id set is handed to partition as it is, and an empty set gets no early return
            // here.
            return _statementBuilder.delete ("deleteClient")
                    .partition (ids);
        } catch (final DAOException e) {
            LOG.error ("error deleting oauth clients of {} : {}", ids, e.getMessage ());
            return 0;
        }
    }
    
}
