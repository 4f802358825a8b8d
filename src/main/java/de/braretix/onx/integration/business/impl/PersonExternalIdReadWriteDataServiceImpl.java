/*
 * Maps people to their ids in external systems and back, with a cache in front of the single
 * person-to-external-id lookup only. Lookups by external id and batch lookups go straight to the
 * DAO. getExternalPersonId goes through a cache accessor whose key pairs a person with a system.
 * Insert and remove first write through the DAO and then invalidate that same key and wait, so a
 * later cached read has to ask the DAO again instead of returning the old mapping.
 */
package de.braretix.onx.integration.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.business.PersonExternalIdReadWriteDataService;
import de.braretix.onx.integration.integration.persistence.ExternalIdentificationDAO;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonExternalIdReadWriteDataServiceImpl implements PersonExternalIdReadWriteDataService {
    /**
     * The cache accessor receives this same instance in the constructor, so cached and uncached
     * reads use one store.
     */
    private final ExternalIdentificationDAO _externalIdentificationDAO;
    private final ExternalIdentificationCacheAccessor _cacheAccessor;

    /**
     * Cache key made of a person and an external system; equals and hashCode both cover both
     * fields, so a key built fresh on each call still finds the entry stored under an earlier,
     * equal key.
     */
    private static final class PersonIdWithExternalSystem {

        private final PersonId _personId;
        private final ExternalSystemId _externalSystemId;

        private PersonIdWithExternalSystem(@Nonnull final PersonId personId, @Nonnull final ExternalSystemId externalSystemId) {
            super();
            _externalSystemId = externalSystemId;
            _personId = personId;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PersonIdWithExternalSystem)) {
                return false;
            }
            final PersonIdWithExternalSystem other = (PersonIdWithExternalSystem) o;
            return _personId.equals(other._personId) && _externalSystemId.equals(other._externalSystemId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(_personId, _externalSystemId);
        }

        /**
         * Serves as the cache's string key through keyToString: the two ids' text forms joined by
         * "|".
         */
        @Override
        public String toString() {
            return _personId + "|" + _externalSystemId;
        }
    }

    /**
     * The one constant names the cache the accessor is built on; getCacheName hands its string to
     * the cache library.
     */
    public enum PersonExternalIdServiceEhCacheName implements EhCacheName {
        EXTERNAL_ID("PersonExternalIdService.externalId");

        private final String _cacheName;

        private PersonExternalIdServiceEhCacheName(@Nonnull final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    private static class ExternalIdentificationCacheAccessor
            extends AbstractSingleLoadingCacheAccessor<PersonExternalIdReadWriteDataServiceImpl.PersonExternalIdServiceEhCacheName, PersonExternalIdReadWriteDataServiceImpl.PersonIdWithExternalSystem, ExternalPersonId> {

        private final ExternalIdentificationDAO _externalIdentificationDAO;

        ExternalIdentificationCacheAccessor(@Nonnull final EhcacheClient cache,
                @Nonnull final ExternalIdentificationDAO externalIdentificationDAO) {
            super(cache, PersonExternalIdServiceEhCacheName.EXTERNAL_ID);
            _externalIdentificationDAO = externalIdentificationDAO;

        }

        @Override
        protected String keyToString(final PersonExternalIdReadWriteDataServiceImpl.PersonIdWithExternalSystem input) {
            return input.toString();
        }

        /**
         * Supplies the DAO lookup for a key; the DAO declares that it may return null when the
         * person has no id in that system.
         */
        @Override
        protected ExternalPersonId getFromDatabaseSingle(final PersonExternalIdReadWriteDataServiceImpl.PersonIdWithExternalSystem input) {
            return _externalIdentificationDAO.getExternalPersonId(input._personId, input._externalSystemId);
        }
    }

    /**
     * The accessor is created here from the injected cache client and DAO, so each service
     * instance owns its own accessor.
     */
    @Autowired
    @ParametersAreNonnullByDefault
    public PersonExternalIdReadWriteDataServiceImpl(final ExternalIdentificationDAO externalIdentificationDAO,
            final EhcacheClient ehcacheClient) {
        super();
        _externalIdentificationDAO = externalIdentificationDAO;
        _cacheAccessor = new PersonExternalIdReadWriteDataServiceImpl.ExternalIdentificationCacheAccessor(ehcacheClient, externalIdentificationDAO);
    }

    @Override
    public PersonId getPersonId(final ExternalPersonId externalPersonId, final ExternalSystemId systemId) {
        return _externalIdentificationDAO.getPersonId(externalPersonId, systemId);
    }

    /**
     * The only read that uses the cache; results for a person and system come from it until an
     * insert or remove for that pair invalidates them.
     */
    @Override
    public ExternalPersonId getExternalPersonId(final PersonId personId, final ExternalSystemId systemId) {
        return _cacheAccessor.getSingle(new PersonExternalIdReadWriteDataServiceImpl.PersonIdWithExternalSystem(personId, systemId));
    }

    /**
     * Uncached: batch results come straight from the DAO and are not put into the cache.
     */
    @Override
    public Map<PersonId, ExternalPersonId> getExternalPersonIds(final List<PersonId> personIds, final ExternalSystemId systemId) {
        return _externalIdentificationDAO.getExternalPersonIds(personIds, systemId);
    }

    @Override
    public void insertExternalIdentification(final PersonId personId, final ExternalPersonId externalPersonId, final ExternalSystemId systemId) {
        _externalIdentificationDAO.insertExternalIdentification(personId, externalPersonId, systemId);
        // Invalidation comes after the write, because invalidating first would let a read in
        // between reload and cache the old value.
        _cacheAccessor.invalidateKeyAndWait(new PersonExternalIdReadWriteDataServiceImpl.PersonIdWithExternalSystem(personId, systemId));
    }

    @Override
    public void removeExternalIdentification(final PersonId personId, final ExternalSystemId systemId) {
        _externalIdentificationDAO.removeExternalIdentification(personId, systemId);
        // Same order as insert; after removal the next cached read for this pair goes back to the
        // DAO, which finds no mapping.
        _cacheAccessor.invalidateKeyAndWait(new PersonExternalIdReadWriteDataServiceImpl.PersonIdWithExternalSystem(personId, systemId));
    }

}
