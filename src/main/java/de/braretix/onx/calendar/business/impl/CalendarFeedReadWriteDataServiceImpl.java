/*
 * Reads and writes iCal access tokens through the DAO, with two Ehcache-backed caches in front of
 * the reads. One cache is keyed by person id and the other by token string, and on a miss each
 * loads the token record from the DAO. Every write goes to the DAO first and then drops that
 * person's entry from the person-id cache and clears the whole token cache. The token cache has to
 * be cleared completely because it is keyed by token, and the person's old token is not known
 * here.
 */
package de.braretix.onx.calendar.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.calendar.business.CalendarFeedReadDataService;
import de.braretix.onx.calendar.business.CalendarFeedWriteDataService;
import de.braretix.onx.calendar.integration.persistence.CalendarFeedDAO;
import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class CalendarFeedReadWriteDataServiceImpl implements CalendarFeedReadDataService, CalendarFeedWriteDataService
{
    private final CalendarFeedDAO _calendarDAO;
    private final TokenByPersonIdCacheAccessor _tokenByPersonIdCacheAccessor;
    private final PersonIdByTokenCacheAccessor _personIdByTokenCacheAccessor;

    @Autowired
    public CalendarFeedReadWriteDataServiceImpl(
        final CalendarFeedDAO calendarDAO,
        final EhcacheClient ehCacheClient)
    {
        super();
        _calendarDAO = calendarDAO;
        _tokenByPersonIdCacheAccessor = new TokenByPersonIdCacheAccessor(ehCacheClient, calendarDAO);
        // Both accessors share the same DAO and cache client but use different cache names, so
        // their entries are kept apart.
        _personIdByTokenCacheAccessor = new PersonIdByTokenCacheAccessor(ehCacheClient, calendarDAO);
    }

    @ParametersAreNonnullByDefault
    public enum CalendarFeedServiceEhCacheName implements EhCacheName
    {
        TOKEN_BY_PERSON_ID("CalendarService.tokenByPersonId"),
        PERSON_ID_BY_TOKEN("CalendarService.personIdByToken");

        private final String _prefix;

        CalendarFeedServiceEhCacheName(final String prefix)
        {
            _prefix = prefix;
        }

        @Override
        public String getCacheName()
        {
            return _prefix;
        }
    }

    @ParametersAreNonnullByDefault
    private static final class TokenByPersonIdCacheAccessor extends AbstractSingleLoadingCacheAccessor<CalendarFeedServiceEhCacheName, PersonId, DBICalAccessToken>
    {
        private final CalendarFeedDAO _dao;

        private TokenByPersonIdCacheAccessor(final EhcacheClient cache, CalendarFeedDAO dao)
        {
            super(cache, CalendarFeedServiceEhCacheName.TOKEN_BY_PERSON_ID);
            _dao = dao;
        }

        @Override
        protected DBICalAccessToken getFromDatabaseSingle(final PersonId id)
        {
            return _dao.getAccessTokenByPersonId(id);
        }

        @Override
        protected String keyToString(final PersonId id)
        {
            return id.toString();
        }
    }

    @ParametersAreNonnullByDefault
    private static final class PersonIdByTokenCacheAccessor extends AbstractSingleLoadingCacheAccessor<CalendarFeedServiceEhCacheName, String, DBICalAccessToken>
    {
        private final CalendarFeedDAO _dao;

        private PersonIdByTokenCacheAccessor(final EhcacheClient cache, CalendarFeedDAO dao)
        {
            super(cache, CalendarFeedServiceEhCacheName.PERSON_ID_BY_TOKEN);
            _dao = dao;
        }

        @Override
        protected DBICalAccessToken getFromDatabaseSingle(final String token)
        {
            return _dao.getAccessTokenByTokenId(token);
        }

        @Override
        protected String keyToString(final String token)
        {
            // A token is already a string, so it serves as its own cache key.
            return token;
        }
    }

    @Override
    public int createICalAccessToken(String newToken, PersonId personId)
    {
        int result = _calendarDAO.createICalAccessToken(newToken, personId);
        // Invalidation happens after the DAO write, so a read made after this step reloads from
        // the database; a read that falls between the write and the invalidation can still return
        // the old cached token.
        _tokenByPersonIdCacheAccessor.invalidateKey(personId);
        // The whole token cache is cleared because the entry for the person's previous token
        // cannot be found from the person id alone.
        _personIdByTokenCacheAccessor.invalidateAll();
        return result;
    }

    @Override
    public void invalidateICalAccessToken(PersonId personId)
    {
        _calendarDAO.invalidateICalAccessToken(personId);
        _tokenByPersonIdCacheAccessor.invalidateKey(personId);
        _personIdByTokenCacheAccessor.invalidateAll();

    }

    @Override
    public DBICalAccessToken getTokenByPersonId(PersonId personId)
    {
        // On a miss the accessor loads through getAccessTokenByPersonId, and the result may be
        // null when the person has no token.
        return _tokenByPersonIdCacheAccessor.getSingle(personId);
    }

    @Override
    public DBICalAccessToken getPersonIdByToken(String token)
    {
        // This returns the whole token record looked up by token string, loading it through
        // getAccessTokenByTokenId on a miss.
        return _personIdByTokenCacheAccessor.getSingle(token);
    }

    @Override
    public void updateTokenStatus(PersonId personId, boolean active)
    {
        // This follows the same invalidation pattern as the other writes, so both lookups reload
        // the record after the status change.
        _calendarDAO.updateTokenStatus(personId, active);
        _tokenByPersonIdCacheAccessor.invalidateKey(personId);
        _personIdByTokenCacheAccessor.invalidateAll();
    }
}
