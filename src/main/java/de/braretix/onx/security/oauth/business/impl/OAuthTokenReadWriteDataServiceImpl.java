/*
 * Keeps OAuth tokens in the database through the DAO and puts two Ehcache-backed loading caches in
 * front of it: one holds tokens by access token id, the other holds per-person token counts
 * grouped by client. Lookups by access token id and all counts go through these caches. Lookups by
 * refresh token or person go straight to the DAO. Each write invalidates the cache entries it may
 * have made stale, mostly inside finally blocks, so the caches are cleared even when the DAO call
 * throws. A person's counts are built by grouping that person's stored tokens by client id.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;
import de.braretix.onx.security.oauth.integration.persistence.OAuthTokenDAO;
import de.braretix.onx.security.oauth.integration.persistence.model.DBOAuthToken;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
@ParametersAreNonnullByDefault
public class OAuthTokenReadWriteDataServiceImpl implements OAuthTokenReadDataService, OAuthTokenWriteDataService {
    @ParametersAreNonnullByDefault
    public static enum OAuthTokenEhCacheName implements EhCacheName {
        TOKEN_BY_ACCESS_TOKEN("OAuthToken.byAccessToken"), //
        COUNT_BY_PERSON_ID("OAuthToken.countbyPersonId"),
                //
        ;

        private final String _prefix;

        private OAuthTokenEhCacheName(final String prefix) {
            _prefix = prefix;
        }

        @Override
        public String getCacheName() {
            return _prefix;
        }
    }

    @ParametersAreNonnullByDefault
    private final static class PersonalOAuthTokenCount {
        private final PersonId _personId;
        private final ImmutableMap<OAuthClientId, Long> _mappedCount;

        public PersonalOAuthTokenCount(final PersonId personId, final ImmutableMap<OAuthClientId, Long> mappedCount) {
            _personId = personId;
            _mappedCount = mappedCount;
        }

        @Nonnull
        public final PersonId getPersonId() {
            return _personId;
        }

        @Nonnull
        public final ImmutableMap<OAuthClientId, Long> getMappedCount() {
            return _mappedCount;
        }

        /**
         * Sums over every client key in the map, so the result is the person's total number of
         * stored tokens.
         */
        public long countAll() {
            return count(_mappedCount.keySet());
        }

        /**
         * Clients missing from the map add 0 through firstNonNull. For example, with the map {A=2,
         * B=1} and the clients {A, C}, the result is 2 + 0 = 2.
         */
        public long count(final Set<OAuthClientId> clients) {
            long result = 0L;
            for (final OAuthClientId clientId : clients) {
                result += MoreObjects.firstNonNull(_mappedCount.get(clientId), 0L);
            }
            return result;
        }

        public final static long count(final Map<OAuthClientId, Long> map, final OAuthClientId client) {
            return Numbers.longValue(map.get(client));
        }

        /**
         * Changes the given map in place, so the caller must pass a mutable map; TO_COUNT passes a
         * fresh HashMap.
         */
        public final static void increase(final Map<OAuthClientId, Long> map, final OAuthClientId clientId) {
            final long currentCount = count(map, clientId);
            map.put(clientId, Long.valueOf(currentCount + 1L));
        }
    }

    @ParametersAreNonnullByDefault
    private final static class TokenByAccessTokenIdCacheAccessor extends
            AbstractMapLoadingCacheAccessor<OAuthTokenEhCacheName, OAuthAccessTokenId, OAuthToken> {
        private final OAuthTokenDAO _dao;

        private TokenByAccessTokenIdCacheAccessor(final EhcacheClient ehCacheClient, final OAuthTokenDAO dao) {
            super(ehCacheClient, OAuthTokenEhCacheName.TOKEN_BY_ACCESS_TOKEN);

            _dao = dao;
        }

        @Override
        protected String keyToString(final OAuthAccessTokenId key) {
            return key.getId();
        }

        @Override
        protected Map<? extends OAuthAccessTokenId, ? extends OAuthToken> //
                getFromDatabaseMulti(final Set<? extends OAuthAccessTokenId> inputs) {
            // The class and notNull filters narrow the wildcard set to concrete non-null ids
            // before the DAO call; transformValues returns a view that converts each value as it
            // is read.
            return Maps.transformValues(
                    _dao.getTokensByAccessTokenId(
                            FluentIterable.from(inputs).filter(OAuthAccessTokenId.class).filter(Predicates.notNull())
                                    .toSet()),
                    TO_BUSINESS);
        }
    }

    @ParametersAreNonnullByDefault
    private final static class TokenCountByPersonIdCacheAccessor
            extends AbstractMapLoadingCacheAccessor<OAuthTokenEhCacheName, PersonId, PersonalOAuthTokenCount> {
        private final OAuthTokenDAO _dao;

        private TokenCountByPersonIdCacheAccessor(final EhcacheClient ehCacheClient, final OAuthTokenDAO dao) {
            super(ehCacheClient, OAuthTokenEhCacheName.COUNT_BY_PERSON_ID);

            _dao = dao;
        }

        @Override
        protected String keyToString(final PersonId key) {
            return key.toString();
        }

        @Override
        protected Map<? extends PersonId, ? extends PersonalOAuthTokenCount> getFromDatabaseMulti(
                final Set<? extends PersonId> inputs) {
            // get all current tokens from database
            final ImmutableListMultimap<PersonId, DBOAuthToken> tokensByPersonId = _dao.getTokensByPersonId(
                    FluentIterable.from(inputs).filter(PersonId.class).filter(Predicates.notNull()).toSet());
            // transform the result to new format
            return Maps.transformEntries(tokensByPersonId.asMap(), TO_COUNT);
        }
    }


    /**
     * Maps a DB row to the business model; the scope column is a comma-separated string, split
     * back here into a set, which is the inverse of the join done in createToken.
     */
    private final static Function<DBOAuthToken, OAuthToken> TO_BUSINESS = new NullPermeableFunction<DBOAuthToken, OAuthToken>() {
        @Override
        protected OAuthToken applySafe(final DBOAuthToken input) {
            return new OAuthToken(input.getAccessToken(), input.getAccessTokenExpiry(), input.getRefreshToken(),
                    input.getRefreshTokenExpiry(), input.getClientId(),
                    StringUtils.commaDelimitedListToSet(input.getScope()), input.getGrantType(), input.getPersonId());
        }
    };

    /**
     * Counts one person's tokens per client: tokens from clients A, A and B give {A=2, B=1}.
     * copyOf freezes the map so the cached value cannot change later.
     */
    private final static Maps.EntryTransformer<PersonId, Iterable<DBOAuthToken>, PersonalOAuthTokenCount> TO_COUNT = //
            new Maps.EntryTransformer<PersonId, Iterable<DBOAuthToken>, PersonalOAuthTokenCount>() {
                @Override
                public PersonalOAuthTokenCount transformEntry(final PersonId key,
                        final Iterable<DBOAuthToken> value) {
                    final Map<OAuthClientId, Long> countMap = Maps.newHashMap();

                    for (final DBOAuthToken token : value) {
                        PersonalOAuthTokenCount.increase(countMap, token.getClientId());
                    }

                    return new PersonalOAuthTokenCount(key, ImmutableMap.copyOf(countMap));
                }
            };

    private final OAuthTokenDAO _tokenDao;

    private final TokenByAccessTokenIdCacheAccessor _tokenbyAccessTokenIdCache;
    private final TokenCountByPersonIdCacheAccessor _tokenCountByPersonIdCache;

    @Autowired
    public OAuthTokenReadWriteDataServiceImpl(final OAuthTokenDAO tokenDao, final EhcacheClient ehCacheClient) {
        _tokenDao = tokenDao;
        _tokenbyAccessTokenIdCache = new TokenByAccessTokenIdCacheAccessor(ehCacheClient, _tokenDao);
        _tokenCountByPersonIdCache = new TokenCountByPersonIdCacheAccessor(ehCacheClient, _tokenDao);
    }

    @Override
    public OAuthToken createToken(final OAuthAccessTokenId accessTokenId, final DateTime accessTokenExpiry,
            final OAuthRefreshTokenId refreshTokenId, final DateTime refreshTokenExpiry, final OAuthClientId clientId,
            final Set<String> scope, final String grantType, final PersonId personId) {

        // Inserts the row first, then drops the person's cached count so the next countToken
        // reloads it including the new token.
        final int rowCount = _tokenDao.createToken(accessTokenId, accessTokenExpiry, refreshTokenId, refreshTokenExpiry,
                clientId, StringUtils.collectionToCommaDelimitedString(scope), grantType, personId);

        // invalidate the count cache afterwards
        if (personId != null) {
            _tokenCountByPersonIdCache.invalidateKey(personId);
        }

        // The new token is read back through the access-token cache; a row count other than 1
        // yields null instead of a token.
        return rowCount == 1 ? getTokenByAccessTokenId(accessTokenId) : null;
    }

    @Override
    public OAuthToken getTokenByAccessTokenId(final OAuthAccessTokenId id) {
        // Wraps the id in a one-element set; the result is null when no token matches.
        return getTokensByAccessTokenId(ImmutableSet.of(id)).get(id);
    }

    @Override
    public OAuthToken getTokenByRefreshTokenId(final OAuthRefreshTokenId id) {
        return getTokensByRefreshTokenId(ImmutableSet.of(id)).get(id);
    }

    @Override
    public ImmutableMap<OAuthAccessTokenId, OAuthToken> getTokensByAccessTokenId(final Set<OAuthAccessTokenId> idSet) {
        return _tokenbyAccessTokenIdCache.getMap(idSet);
    }

    @Override
    public ImmutableMap<OAuthRefreshTokenId, OAuthToken> getTokensByRefreshTokenId(
            final Set<OAuthRefreshTokenId> idSet) {
        // Not cached: every call hits the DAO, and copyOf detaches the result from the lazy
        // transformed view.
        return ImmutableMap.copyOf(Maps.transformValues(_tokenDao.getTokensByRefreshTokenId(idSet), TO_BUSINESS));
    }

    @Override
    public ImmutableListMultimap<PersonId, OAuthToken> getTokensByPersonId(final Set<PersonId> idSet) {
        // Also uncached; copyOf applies TO_BUSINESS to every value up front.
        return ImmutableListMultimap
                .copyOf(Multimaps.transformValues(_tokenDao.getTokensByPersonId(idSet), TO_BUSINESS));
    }

    @Override
    public boolean removeTokenByAccessTokenId(final OAuthAccessTokenId accessTokenId) {
        return removeTokensByAccessTokenId(ImmutableSet.of(accessTokenId));
    }

    @Override
    public boolean removeTokensByAccessTokenId(final Set<OAuthAccessTokenId> idSet) {
        try {
            // True only when the DAO reports exactly one deleted row per requested id: 3 ids with
            // one already gone gives 2 != 3, so false. The finally block clears the whole count
            // cache because the owners of the deleted tokens are not known here.
            return _tokenDao.deleteToken(idSet) == idSet.size();
        } finally {
            _tokenbyAccessTokenIdCache.invalidateKeys(idSet);
            _tokenCountByPersonIdCache.invalidateAll();
        }
    }

    @Override
    public boolean removeTokenByClientId(final OAuthClientId clientId) {
        return removeTokenByClientId(ImmutableSet.of(clientId));
    }

    @Override
    public boolean removeTokenByClientId(final Set<OAuthClientId> idSet) {
        try {
            // True if at least one row was deleted. Both caches are cleared entirely because the
            // access tokens and persons affected are not known locally.
            return _tokenDao.deleteTokenByClientIds(idSet) > 0;
        } finally {
            _tokenbyAccessTokenIdCache.invalidateAll();
            _tokenCountByPersonIdCache.invalidateAll();
        }
    }

    @Override
    public void removeExpiredTokens(final DateTime now) {
        try {
            // Which tokens expired is not known here, so both caches are cleared completely.
            _tokenDao.deleteExpiredAccessTokens(now);
        } finally {
            _tokenbyAccessTokenIdCache.invalidateAll();
            _tokenCountByPersonIdCache.invalidateAll();
        }
    }

    @Override
    public long countToken(final PersonId personId, final Set<OAuthClientId> clientIds) {
        // Counts come from the per-person cache, loaded from the DAO on a miss; a null entry means
        // the person has no tokens.
        final PersonalOAuthTokenCount single = _tokenCountByPersonIdCache.getSingle(personId);

        return single != null ? single.count(clientIds) : 0L;
    }

    @Override
    public long countToken(final PersonId personId) {
        final PersonalOAuthTokenCount single = _tokenCountByPersonIdCache.getSingle(personId);

        return single != null ? single.countAll() : 0L;
    }

    @Override
    public boolean markTokenAsExpired(final OAuthToken token, final DateTime now) {
        // Sets the access token expiry to now and limits the refresh expiry to one day after now.
        // With now at day 0 12:00, a refresh expiry of day 5 becomes day 1 12:00, day 0 18:00
        // stays as it is, and null stays null.
        final DateTime tomorrow = now.plusDays(1);
        // cap the refresh token expiry at one day from now
        final DateTime newRefreshExpiry = token.getRefreshTokenExpiry() != null
                && token.getRefreshTokenExpiry().isAfter(tomorrow)
                        ? tomorrow
                        : token.getRefreshTokenExpiry();

        final int updated = _tokenDao.updateTokenExpiry(token.getAccessToken(), now, newRefreshExpiry);
        // invalidate caches right now
        _tokenbyAccessTokenIdCache.invalidateKeyAndWait(token.getAccessToken());
        _tokenCountByPersonIdCache.invalidateAll();
        return updated > 0;
    }
}
