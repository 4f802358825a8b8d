/*
 * Serves entity versions through two caches over the version DAO: one keyed by entity id that
 * holds each entity's newest versions, and one keyed by version id. Reads of newest versions and
 * single versions go through these caches, while paging, counting and lookup queries go straight
 * to the DAO. Writes pair the DAO call with invalidation of the keys they touch.
 * clearCacheForEntityId also tells the entity write service to drop its entity cache. Writes that
 * need the owning entity id read the version through the id cache before changing it.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.cache.AbstractListLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractSetMultiMapCacheAccessor;
import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.EntityWriteDataService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityVersionDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class EntityVersionReadWriteDataServiceImpl implements EntityVersionReadWriteDataService {

    /**
     * Names of the two Ehcache regions; getCacheName returns the string each constant was built
     * with.
     */
    public enum EntityVersionEhCacheName implements EhCacheName {
        NEWEST_VERSION_BY_STATUS("EntityVersion.newestVersionByStatus"), VERSION_BY_ID("EntityVersion.versionById");

        private final String _prefix;

        private EntityVersionEhCacheName(@Nonnull final String prefix) {
            _prefix = prefix;
        }

        @Override
        public String getCacheName() {
            return _prefix;
        }
    }

    /**
     * Caches a set of versions per entity id: objectToKey groups each loaded version under its
     * entity id, so one key can map to several versions.
     */
    @ParametersAreNonnullByDefault
    private static class EntityVersionByEntityIdCacheAccessor
            extends AbstractSetMultiMapCacheAccessor<EntityVersionEhCacheName, EntityId, EntityVersion> {

        private final EntityVersionDAO _dao;

        protected EntityVersionByEntityIdCacheAccessor(
                @Nonnull final CacheClient<? super EntityVersionEhCacheName> cache,
                @Nonnull final EntityVersionDAO dao) {
            // Uses the NEWEST_VERSION_BY_STATUS region but stores the newest versions without any
            // status filter; filtering is applied later in getNewestVersionByStatus.
            super(cache, EntityVersionEhCacheName.NEWEST_VERSION_BY_STATUS);
            _dao = dao;
        }

        @Override
        protected EntityId objectToKey(final EntityVersion result) {
            return result.getEntityId();
        }

        @Override
        protected Iterable<? extends EntityVersion> getListFromDatabase(final Set<? extends EntityId> inputs) {
            // One DAO call covers the whole set of requested entity ids.
            return _dao.getNewestVersionsForEntity(inputs);
        }

        @Override
        protected String keyToString(final EntityId key) {
            return key.toString();
        }
    }

    /**
     * Caches single versions keyed by their own id, loading requested ids through one
     * getVersionsByIds call per set.
     */
    @ParametersAreNonnullByDefault
    private static class EntityVersionByIdCacheAccessor
            extends AbstractListLoadingCacheAccessor<EntityVersionEhCacheName, EntityVersionId, EntityVersion> {

        private final EntityVersionDAO _dao;

        protected EntityVersionByIdCacheAccessor(@Nonnull final CacheClient<? super EntityVersionEhCacheName> cache,
                @Nonnull final EntityVersionDAO dao) {
            super(cache, EntityVersionEhCacheName.VERSION_BY_ID);
            _dao = dao;
        }

        @Override
        protected Iterable<? extends EntityVersion> getListFromDatabase(final Set<? extends EntityVersionId> inputs) {
            return _dao.getVersionsByIds(inputs);
        }

        @Override
        protected String keyToString(final EntityVersionId key) {
            return key.toString();
        }

        @Override
        protected EntityVersionId objectToKey(final EntityVersion dbResult) {
            return dbResult.getId();
        }
    }

    private final EntityVersionByEntityIdCacheAccessor _entityIdCache;

    private final EntityVersionByIdCacheAccessor _idCache;

    private final EntityVersionDAO _entityVersionDao;

    private final EntityWriteDataService _entityWriteDataService;

    /**
     * Both accessors are built on the same Ehcache client and DAO and differ only in region and
     * key.
     */
    @Autowired
    public EntityVersionReadWriteDataServiceImpl(final EhcacheClient ehcacheClient,
            final EntityVersionDAO entityVersionDao,
            final EntityWriteDataService entityWriteDataService) {

        _entityWriteDataService = entityWriteDataService;
        _entityIdCache = new EntityVersionByEntityIdCacheAccessor(ehcacheClient, entityVersionDao);
        _idCache = new EntityVersionByIdCacheAccessor(ehcacheClient, entityVersionDao);
        _entityVersionDao = entityVersionDao;
    }

    @Override
    @Nonnull
    public ImmutableMultimap<EntityId, EntityVersion> getNewestVersionByStatus(@Nonnull final Set<EntityId> entityIds,
            @Nonnull final Set<EntityStatus> status) {
        // An empty status set disables filtering. For example, with status {A}, an entity whose
        // newest versions have statuses A and B keeps only the A version.
        final Predicate<EntityVersion> statusPredicate = status.isEmpty() ? Predicates.<EntityVersion> alwaysTrue() :
                Predicates.<EntityVersion, EntityStatus> compose(Predicates.in(status), EntityVersion.TO_ENTITY_STATUS);
        // Copies the filtered view so the result is detached from the cached multimap; an entity
        // whose versions are all filtered out has no entry.
        return ImmutableMultimap.copyOf(Multimaps.filterValues(getNewestVersions(entityIds), statusPredicate));
    }

    @Override
    @Nonnull
    public ImmutableSetMultimap<EntityId, EntityVersion> getNewestVersions(@Nonnull final Set<EntityId> entityIds) {
        return _entityIdCache.getMultiMap(entityIds);
    }

    @Override
    @Nonnull
    public ImmutableMap<EntityStatus, EntityVersion> getNewestVersionByStatus(@Nonnull final EntityId entityId,
            @Nonnull final Set<EntityStatus> status) {
        // get on a missing entity returns an empty collection, giving an empty map.
        // Maps.uniqueIndex throws IllegalArgumentException if two newest versions share a status,
        // so the caller relies on at most one newest version per status.
        return Maps.uniqueIndex(getNewestVersionByStatus(ImmutableSet.of(entityId), status).get(entityId),
                EntityVersion.TO_ENTITY_STATUS);
    }

    @Override
    @Nonnull
    public EntityVersionId create(@Nonnull final DBEntityVersion entityVersion) {
        final EntityVersionId versionId = _entityVersionDao.create(entityVersion);
        // A newly created version has a fresh id that no id-cache entry can hold, so only the
        // entity-level caches are cleared.
        clearCacheForEntityId(ImmutableSet.of(entityVersion.getEntityId()));
        return versionId;

    }

    @Override
    @Nonnull
    public ImmutableSet<EntityVersion> getNewestVersions(@Nonnull final EntityId entityId) {
        return _entityIdCache.getSingle(entityId);
    }

    @Override
    public void update(@Nonnull final DBEntityVersion entityVersion) {
        _entityVersionDao.update(entityVersion);
        clearCacheForEntityId(ImmutableSet.of(entityVersion.getEntityId()));
        // Both caches hold the version, by entity id and by version id, so both are invalidated
        // after the write.
        _idCache.invalidateKey(entityVersion.getId());
    }

    @Override
    public void delete(@Nonnull final EntityVersionId versionId) {
        // Read before deleting so the owning entity id is still known. Afterwards, the lookup
        // would find nothing.
        final EntityVersion versionToDelete = getById(versionId);
        _entityVersionDao.deleteVersion(versionId);
        _idCache.invalidateKey(versionId);
        // For an unknown id, only the version-id key is invalidated and no entity cache is
        // cleared.
        if (versionToDelete != null) {
            clearCacheForEntityId(ImmutableSet.of(versionToDelete.getEntityId()));
        }
    }

    @Override
    public void deleteVersions(@Nonnull final Set<EntityVersionId> versionsToDelete) {
        // Entity ids are resolved before the delete for the same reason as in delete. Ids that
        // match no version add no entity to the set.
        final ImmutableSet<EntityId> affectedEntityIds = FluentIterable.from(_idCache.getList(versionsToDelete))
                .transform(IEntityVersion.GET_ENTITY_ID).toSet();

        _entityVersionDao.deleteVersionsById(versionsToDelete);
        _idCache.invalidateKeys(versionsToDelete);
        clearCacheForEntityId(affectedEntityIds);
    }

    @Override
    public void updateStatusForEntityVersions(@Nonnull final EntityId entityId,
            @Nonnull final Set<EntityStatus> withStatus, @Nonnull final EntityStatus targetStatus) {
        _entityVersionDao.updateStatusForEntityVersions(entityId, withStatus, targetStatus);
        clearCacheForEntityId(ImmutableSet.of(entityId));
        // The ids invalidated come from getSingle on the just-cleared entity-id cache, so they are
        // the entity's newest versions as they stand after the status change.
        _idCache.invalidateKeys(Iterables.transform(_entityIdCache.getSingle(entityId), IEntityVersion.GET_ID));
    }

    @Override
    public void updateStatus(@Nonnull final EntityVersionId entityVersionId,
            @Nonnull final EntityStatus targetStatus) {
        final EntityVersion version = getById(entityVersionId);
        // An unknown id skips the DAO write and all invalidation.
        if (version != null) {
            _entityVersionDao.updateStatus(entityVersionId, targetStatus);
            clearCacheForEntityId(ImmutableSet.of(version.getEntityId()));
            _idCache.invalidateKey(entityVersionId);
        }
    }

    @Override
    public void clearCacheForEntityId(@Nonnull final Set<EntityId> affectedEntityIds) {
        // Drops the newest-version sets for these entities. Then the entity write service clears
        // its cache for the same ids, because entity-level cached data can depend on version
        // state.
        _entityIdCache.invalidateKeys(affectedEntityIds);
        _entityWriteDataService.deleteEntityCache(affectedEntityIds);
    }

    @Override
    public void clearIdCacheForVersions(@Nonnull final Set<EntityVersionId> versionIds) {
        _idCache.invalidateKeys(versionIds);
    }

    @Override
    @Nullable
    public EntityVersion getById(@Nonnull final EntityVersionId entityVersionId) {
        return _idCache.getSingle(entityVersionId);
    }

    @Override
    @Nonnull
    public ImmutableMap<EntityVersionId, EntityVersion> getByIdsAsMap(@Nonnull final Set<EntityVersionId> entityVersionIds) {
        return _idCache.getMap(entityVersionIds);
    }

    @Override
    public void updateStatusOfVersionsWithStatus(@Nonnull final Set<EntityStatusId> currentStatus,
            @Nonnull final EntityStatus targetStatus) {
        _entityVersionDao.updateStatusOfVersionsWithStatus(currentStatus, targetStatus);
        // A bulk status change can touch versions of any entity, so both caches are cleared
        // wholesale instead of key by key.
        _idCache.invalidateAll();
        _entityIdCache.invalidateAll();
    }

    @Override
    @Nonnull
    public ListAndCount<EntityVersion> getDeclinedForPerson(final int offset, final int limit,
            @Nonnull final PersonId personId) {

        return _entityVersionDao.getDeclinedForPerson(offset, limit, personId);
    }

    @Override
    public void updateReadDateByEntityVersionId(@Nonnull final EntityVersionId id,
            @Nonnull final DateWithoutTimezone readDate) {
        // An unknown id skips the entity cache clearing, but the read date is still written
        // through the DAO.
        final EntityVersion version = getById(id);
        if (version != null) {
            clearCacheForEntityId(ImmutableSet.of(version.getEntityId()));
        }

        _entityVersionDao.updateReadDateByEntityVersionId(id, readDate);
        // Invalidated after the write so the next getById reloads the new read date.
        _idCache.invalidateKey(id);
    }

    @Override
    public int countVersionsForEntity(@Nonnull final EntityId entityId, @Nonnull final Iterable<EntityStatus> status) {
        return _entityVersionDao.countVersionsForEntity(entityId, status);
    }

    @Override
    @Nonnull
    public ImmutableList<EntityVersion> getVersionsForEntity(@Nonnull final EntityId entityId,
            @Nonnull final Iterable<EntityStatus> status, final int offset, final int limit) {
        return _entityVersionDao.getVersionsForEntity(entityId, status, offset, limit);
    }

    @Override
    @Nullable
    public EntityVersionId getLatestVersionByType(@Nonnull final EntityId entityId,
            @Nonnull final EntityVersionType versionType) {
        return _entityVersionDao.getLatestVersionByType(entityId, versionType);
    }

    @Override
    public void updateForImport(@Nonnull final DBEntityVersion version) {
        // Same invalidation as update: both the entity-level caches and the version-id entry.
        _entityVersionDao.updateForImport(version);
        clearCacheForEntityId(ImmutableSet.of(version.getEntityId()));
        _idCache.invalidateKey(version.getId());
    }

    @Override
    @Nullable
    public EntityVersion getLastNonDraftVersionBefore(@Nonnull final EntityVersionId versionId) {
        return _entityVersionDao.getLastNonDraftVersionBefore(versionId);
    }

    @Override
    public ListAndCount<EntityId> getEntityDraftsForAuthor(final int offset, final int limit,
            final PersonId authorId) {
        return _entityVersionDao.getEntityDraftsForAuthor(offset, limit, authorId);
    }

    @Override
    public int getDraftCountForAuthor(final PersonId authorId) {
        return _entityVersionDao.getDraftCountForAuthor(authorId);
    }

    @Nullable
    @Override
    public EntityVersionId getFirstVersionForEntity(@Nonnull final EntityId entityId) {
        return _entityVersionDao.getFirstVersionForEntity(entityId);
    }
}
