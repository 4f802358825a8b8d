/*
 * Reads and writes OAuth client registrations through OAuthClientDAO and keeps all clients in a
 * single Ehcache entry. Reads go through OAuthAllClientsCacheAccessor, which on a miss loads every
 * client from the DAO. It converts each DBOAuthClient with DB_TO_BUSINESS and indexes the results
 * by id under one fixed key, so getClientById is a map lookup. Every write calls the DAO first and
 * then invalidates the whole cache, and the next read reloads all clients. Set-valued fields are
 * stored as comma-delimited strings, and the transform helpers convert them in both directions.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.security.oauth.business.OAuthClientReadDataService;
import de.braretix.onx.security.oauth.business.OAuthClientWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAuthority;
import de.braretix.onx.security.oauth.business.server.model.OAuthClient;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.integration.persistence.OAuthClientDAO;
import de.braretix.onx.security.oauth.integration.persistence.model.DBOAuthClient;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
@ParametersAreNonnullByDefault
public class OAuthClientReadWriteDataServiceImpl implements OAuthClientReadDataService, OAuthClientWriteDataService {

    @ParametersAreNonnullByDefault
    public enum OAuthClientEhCacheName implements EhCacheName {
        /**
         * Cache region name for the single all-clients entry.
         */
        OAUTH_CLIENT("OAuthClient.allClients");

        private final String _prefix;

        OAuthClientEhCacheName(String prefix) {
            this._prefix = prefix;
        }

        @Override
        public String getCacheName() {
            return _prefix;
        }
    }

    /**
     * Parses the comma-delimited scope, grant type, authority, auto-approved scope and redirect
     * URI columns into sets. Auto-approved scopes reuse transformScope because both are plain
     * string sets.
     */
    private static final Function<DBOAuthClient, OAuthClient> DB_TO_BUSINESS = new NullPermeableFunction<DBOAuthClient, OAuthClient>() {
        @Override
        protected OAuthClient applySafe(final DBOAuthClient client) {
            return new OAuthClient(
                    client.getClientId(),
                    client.getClientSecret(),
                    transformScope(client.getScope()),
                    transformAuthorizedGrantTypes(client.getAuthorizedGrantTypes()),
                    transformGrantedAuthorities(client.getAuthorities()),
                    client.getAccessTokenValiditySeconds(),
                    client.getRefreshTokenValiditySeconds(),
                    transformScope(client.getAutoApprovedScopes()),
                    transformUriList(client.getRegisteredRedirectUri()));
        }
    };

    private final OAuthClientDAO _dao;
    private final OAuthAllClientsCacheAccessor _clientCache;

    /**
     * Caches the complete client map under one constant key, so any invalidation drops every
     * client at once.
     */
    @ParametersAreNonnullByDefault
    private static final class OAuthAllClientsCacheAccessor extends
            AbstractMapLoadingCacheAccessor<OAuthClientEhCacheName, String, ImmutableMap<OAuthClientId, OAuthClient>> {

        private static final String KEY = "ALL_CLIENTS";
        private final OAuthClientDAO _clientDao;

        private OAuthAllClientsCacheAccessor(EhcacheClient ehCacheClient, OAuthClientDAO dao) {
            super(ehCacheClient, OAuthClientEhCacheName.OAUTH_CLIENT);
            this._clientDao = dao;
        }

        @Override
        protected Map<? extends String, ? extends ImmutableMap<OAuthClientId, OAuthClient>>
                getFromDatabaseMulti(final Set<? extends String> inputs) {
            // Ignores the requested keys and returns one entry under KEY. Guava's uniqueIndex
            // throws IllegalArgumentException if two clients share an id, so a duplicate id makes
            // the load fail.
            return ImmutableMap.of(KEY, FluentIterable
                    .from(_clientDao.getAllClients())
                    .transform(DB_TO_BUSINESS)
                    .uniqueIndex(OAuthClient.TO_ID));
        }

        /**
         * Keys are already strings and are used as they are.
         */
        @Override
        protected String keyToString(final String key) {
            return key;
        }

        @Nonnull
        public ImmutableMap<OAuthClientId, OAuthClient> getAll() {
            final ImmutableMap<OAuthClientId, OAuthClient> single = getSingle(KEY);
            // A null result from getSingle becomes an empty map, so callers see no clients instead
            // of null.
            return single != null ? single : ImmutableMap.of();
        }
    }

    @Autowired
    public OAuthClientReadWriteDataServiceImpl(EhcacheClient ehCacheClient, OAuthClientDAO dao) {
        // The same DAO serves both the service's writes and the cache accessor's loads.
        _dao = dao;
        _clientCache = new OAuthAllClientsCacheAccessor(ehCacheClient, dao);
    }

    @Override
    public boolean createClient(final OAuthClientId clientId, final String clientSecret,
                                final ImmutableSet<String> scope, final ImmutableSet<String> authorizedGrantTypes,
                                final ImmutableSet<OAuthAuthority> grantedAuthorities,
                                final Integer accessTokenValiditySeconds, final Integer refreshTokenValiditySeconds,
                                final Set<String> redirectUris) {

        // Sets are flattened to comma-delimited strings; for example, scope {read, write} becomes
        // "read,write". An empty redirect URI set is stored as null.
        final int insertedRows = _dao.createClient(clientId, clientSecret,
                transformScope(scope), transformAuthorizedGrantTypes(authorizedGrantTypes),
                transformGrantedAuthorities(grantedAuthorities),
                accessTokenValiditySeconds, refreshTokenValiditySeconds,
                transformRedirectUris(redirectUris));

        // Invalidation follows the write so the next read sees the updated table. It runs even
        // when no row was inserted.
        _clientCache.invalidateAll();

        return insertedRows == 1;
    }

    @Override
    public boolean updateClientById(final OAuthClientId clientId, final ImmutableSet<String> scope,
                                    final ImmutableSet<String> authorizedGrantTypes,
                                    final ImmutableSet<OAuthAuthority> grantedAuthorities,
                                    final Integer accessTokenValiditySeconds, final Integer refreshTokenValiditySeconds,
                                    final Set<String> redirectUris) {
        // The client secret is not passed, so it stays as stored; updateClientSecretById changes
        // it separately.
        final int updatedRows = _dao.updateClientById(clientId, transformScope(scope),
                transformAuthorizedGrantTypes(authorizedGrantTypes),
                transformGrantedAuthorities(grantedAuthorities),
                accessTokenValiditySeconds, refreshTokenValiditySeconds,
                transformRedirectUris(redirectUris));

        _clientCache.invalidateAll();

        // Zero updated rows yields false.
        return updatedRows == 1;
    }

    @Override
    public boolean updateClientSecretById(final OAuthClientId clientId, final String clientSecret) {
        final int updatedRows = _dao.updateClientSecretById(clientId, clientSecret);

        _clientCache.invalidateAll();

        return updatedRows == 1;
    }


    @Override
    public boolean deleteClientById(final OAuthClientId clientId) {
        // The DAO deletes by set, so the id is wrapped in a one-element set. Success means the
        // deleted count equals the set size, here 1.
        final ImmutableSet<OAuthClientId> clientsToRemove = ImmutableSet.of(clientId);
        final int deletedRows = _dao.deleteClientsById(clientsToRemove);

        _clientCache.invalidateAll();

        return clientsToRemove.size() == deletedRows;
    }

    @Override
    public Iterable<OAuthClient> getAllClients() {
        // Returns the values of the cached immutable map. It is empty when the load produced no
        // clients.
        return _clientCache.getAll().values();
    }

    @Override
    public OAuthClient getClientById(OAuthClientId clientId) {
        // Returns null for an id absent from the cached map, matching the CheckForNull contract.
        return _clientCache.getAll().get(clientId);
    }

    /**
     * A null column yields an empty set, and duplicates such as "read,read" collapse to {read}.
     */
    @Nonnull
    public static final ImmutableSet<String> transformScope(@Nullable final String scope) {
        return FluentIterable
                .from(StringUtils.commaDelimitedListToSet(scope))
                .toSet();
    }

    @Nonnull
    private static ImmutableSet<String> transformUriList(@Nullable final String uriList) {
        return FluentIterable
                .from(StringUtils.commaDelimitedListToSet(uriList))
                .toSet();
    }

    /**
     * Spring returns an empty string for a null or empty collection, so this never yields null.
     */
    @Nonnull
    private static String transformScope(@Nullable final Collection<String> scope) {
        return StringUtils.collectionToCommaDelimitedString(scope);
    }

    @Nonnull
    private static ImmutableSet<String> transformAuthorizedGrantTypes(
            @Nullable final String authorizedGrantTypes) {
        return FluentIterable
                .from(StringUtils.commaDelimitedListToSet(authorizedGrantTypes))
                .toSet();
    }

    @Nonnull
    private static String transformAuthorizedGrantTypes(
            @Nullable final Collection<String> authorizedGrantTypes) {
        return StringUtils.collectionToCommaDelimitedString(authorizedGrantTypes);
    }

    @Nonnull
    private static ImmutableSet<OAuthAuthority> transformGrantedAuthorities(final @Nullable String grantedAuthorities) {
        // Each element is converted with OAuthAuthority.FROM_STRING. The reverse helper below
        // writes each authority's string form.
        return FluentIterable
                .from(StringUtils.commaDelimitedListToSet(grantedAuthorities))
                .transform(OAuthAuthority.FROM_STRING)
                .toSet();
    }

    @Nonnull
    private static String transformGrantedAuthorities(final @Nullable Collection<OAuthAuthority> grantedAuthorities) {
        return StringUtils.collectionToCommaDelimitedString(grantedAuthorities);
    }

    @Nullable
    private static String transformRedirectUris(final @Nullable Set<String> redirectUris) {
        // Unlike the other writers, a null or empty set maps to null instead of an empty string.
        // Reading null back through transformUriList yields an empty set.
        return CollectionUtil.isEmpty(redirectUris) ? null : StringUtils.collectionToCommaDelimitedString(redirectUris);
    }
}
