/*
 * Reads entity statuses grouped by entity type through a set-multimap cache, and writes statuses
 * through the DAO. Every write first goes to the DAO and then invalidates the cache, so the next
 * read reloads from the database. A nested accessor tells the generic cache how to load statuses
 * for a set of types, how to group each loaded status under its type, and how to turn a type into
 * a cache key string.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.cache.AbstractSetMultiMapCacheAccessor;
import de.braretix.onx.container.business.EntityStatusReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityStatusDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.process.business.model.EntityStatusTemplate;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityStatusReadWriteDataServiceImpl implements EntityStatusReadWriteDataService {

    private final EntityStatusDAO _entityStatusDAO;

    /**
     * Cache accessor for the status-by-type cache. Misses are filled in one batch DAO query for
     * all requested types, and the results are converted to business statuses.
     */
    private final static class EntityStatusByEntityTypeCacheAccessor extends
            AbstractSetMultiMapCacheAccessor<EntityStatusEhCacheName, EntityType, EntityStatus> {

        private final EntityStatusDAO _dao;

        protected EntityStatusByEntityTypeCacheAccessor(CacheClient<? super EntityStatusEhCacheName> cache,
                EntityStatusDAO dao) {
            super(cache, EntityStatusEhCacheName.STATUS_BY_TYPE);
            _dao = dao;
        }

        @Override
        protected EntityType objectToKey(EntityStatus dbResult) {
            // Each loaded status is filed under its own entity type, which is how one batch query
            // is split into per-type cache entries.
            return dbResult.getEntityType();
        }

        @Override
        protected Iterable<EntityStatus> getListFromDatabase(Set<? extends EntityType> inputs) {
            return FluentIterable.from(_dao.getStatusForEntityType(inputs)).transform(DBEntityStatus.TO_BUSINESS_STATUS)
                    .toList();
        }

        @Override
        protected String keyToString(EntityType key) {
            // The type name is the cache key string, so two EntityType objects with the same name
            // share one cache entry.
            return key.getName();
        }

    }

    private final EntityStatusByEntityTypeCacheAccessor _entityStatusCache;

    /**
     * Cache names known to this service. STATUS_BY_TYPE is the only one, and its name string is
     * what the accessor passes to the cache client.
     */
    public static enum EntityStatusEhCacheName implements EhCacheName {
        STATUS_BY_TYPE("EntityStatus.entityType");
        private final String _prefix;

        EntityStatusEhCacheName(final @Nonnull String prefix) {
            _prefix = prefix;
        }

        @Override
        public String getCacheName() {
            return _prefix;
        }
    }

    @Autowired
    public EntityStatusReadWriteDataServiceImpl(final EhcacheClient ehcacheClient,
            final EntityStatusDAO entityStatusDAO) {
        _entityStatusDAO = entityStatusDAO;
        // The accessor is built here rather than injected, so it shares the DAO instance this
        // service writes through.
        _entityStatusCache = new EntityStatusByEntityTypeCacheAccessor(ehcacheClient, _entityStatusDAO);
    }

    @Override
    public ImmutableMultimap<EntityType, EntityStatus> getStatusForEntityTypes(final Set<EntityType> types) {
        return _entityStatusCache.getMultiMap(types);
    }

    @Override
    public ImmutableSet<EntityStatus> getStatusForEntityType(final EntityType type) {
        return _entityStatusCache.getSingle(type);
    }

    @Override
    public EntityStatusId insertStatus(final DBEntityStatus status) {
        final EntityStatusId id = _entityStatusDAO.insert(status);
        // An insert changes only the inserted status's type, so only that key is dropped. Waiting
        // for the invalidation means a read that follows this call sees the new row.
        _entityStatusCache.invalidateKeyAndWait(status.getEntityType());
        return id;
    }

    @Override
    public void deleteStatus(final Set<EntityStatusId> ids) {
        _entityStatusDAO.deleteStatus(ids);
        // Only ids are known here, not which types they belong to, so the whole cache is cleared.
        _entityStatusCache.invalidateAll();
    }

    @Override
    public void updateStatus(EntityStatus status, EntityStatusTemplate updateModel) {
        _entityStatusDAO.updateStatus(DBEntityStatus.TO_DB_STATUS.apply(status), updateModel);
        // The whole cache is cleared rather than just the status's type key.
        _entityStatusCache.invalidateAll();
    }
}
