/*
 * Keeps entity rows and two kinds of per-entity privacy data behind a memcached layer, writing
 * through EntityDAO and then evicting the affected cache entries. CacheHelper caches entity rows
 * under keys built from ENTITY_PREFIX and the id. Selected privacies and linked-entity privacies
 * each go through their own list-multimap cache accessor, whose database loader calls the same
 * DAO. Most writes call deleteEntityCache afterwards, which clears all three caches for the given
 * ids so the next read refills them. Drive change versions and ids by type are read straight from
 * the DAO.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityReadWriteDataServiceImpl implements EntityReadWriteDataService {
    /**
     * Builds the same key as createEntityByIdCacheKey, so the keys deleteEntityCache evicts match
     * the ones getByIds reads and fills.
     */
    private static final Function<EntityId, CacheKey> TO_ENTITY_ID_CACHE_KEY = new NullPermeableFunction<EntityId, CacheKey>() {

        @Override
        protected CacheKey applySafe(EntityId id) {
            return new CacheKey(EntityServiceCacheName.ENTITY_PREFIX, id);
        }
    };
    /**
     * Final and set in the constructor, unlike the two helpers below, which Spring injects into
     * fields after construction and so are still null while the constructor runs.
     */
    private final EntityDAO _entityDAO;
    @Autowired
    private CacheHelper _cacheHelper;
    @Autowired
    private TransactionHelper _transactionHelper;
    private final EntitySelectedPrivacyCacheAccessor _entitySelectedPrivacyCacheAccessor;
    private final EntityLinkedEntityPrivacyCacheAccessor _entityLinkedEntityPrivacyCacheAccessor;

    /**
     * Caches, per entity id, the list of DBPrivacySelection rows the DAO returns for that entity.
     */
    private static final class EntitySelectedPrivacyCacheAccessor
            extends AbstractListMultiMapCacheAccessor<EntityServiceCacheName, EntityId, DBPrivacySelection> {
        private final EntityDAO _entityDAO;

        private EntitySelectedPrivacyCacheAccessor(@Nonnull CacheClient<? super EntityServiceCacheName> cache,
                @Nonnull EntityDAO entityDAO) {
            super(cache, EntityServiceCacheName.ENTITY_SELECTED_PRIVACY);
            _entityDAO = entityDAO;
        }

        @Override
        protected EntityId objectToKey(DBPrivacySelection dbResult) {
            return dbResult.getEntityId();
        }

        @Override
        protected Iterable<DBPrivacySelection> getListFromDatabase(Set<? extends EntityId> inputs) {
            return _entityDAO.getEntityPrivacies(inputs);
        }

        @Override
        protected String keyToString(EntityId key) {
            return key.asString();
        }
    }

    /**
     * Same pattern as the selected-privacy accessor, but for linked-entity privacy rows and under
     * its own cache name.
     */
    private static final class EntityLinkedEntityPrivacyCacheAccessor extends AbstractListMultiMapCacheAccessor<
            EntityServiceCacheName, EntityId, DBEntityLinkedEntityPrivacy> {
        private final EntityDAO _entityDAO;

        private EntityLinkedEntityPrivacyCacheAccessor(@Nonnull CacheClient<? super EntityServiceCacheName> cache,
                @Nonnull EntityDAO entityDAO) {
            super(cache, EntityServiceCacheName.ENTITY_LINKED_ENTITY_PRIVACY);
            _entityDAO = entityDAO;
        }

        @Override
        protected EntityId objectToKey(DBEntityLinkedEntityPrivacy dbResult) {
            return dbResult.getEntityId();
        }

        @Override
        protected Iterable<DBEntityLinkedEntityPrivacy> getListFromDatabase(Set<? extends EntityId> inputs) {
            // Only the values of the DAO result are passed on; the base accessor regroups them
            // through objectToKey.
            return _entityDAO.getEntityLinkedEntityPrivacyByEntityIds(inputs).values();
        }

        @Override
        protected String keyToString(EntityId key) {
            return key.asString();
        }
    }

    /**
     * Names of the three caches this service owns; each constant's string is what getCacheName
     * reports.
     */
    private enum EntityServiceCacheName implements CacheName {
        ENTITY_PREFIX("Entity"),
        ENTITY_LINKED_ENTITY_PRIVACY("LinkedEntityPrivacy"),
        ENTITY_SELECTED_PRIVACY("EntitySelectedPrivacy");

        private final String _cacheName;

        EntityServiceCacheName(@Nonnull String cacheName) {
            _cacheName = cacheName;
        }


        @Override
        public String getCacheName() {
            return _cacheName;
        }

    }

    /**
     * Both accessors share the one memcached client and DAO passed in here.
     */
    @Autowired
    @ParametersAreNonnullByDefault
    public EntityReadWriteDataServiceImpl(MemcachedClientCache memcachedClientCache,
            EntityDAO entityDAO) {
        _entityDAO = entityDAO;
        _entitySelectedPrivacyCacheAccessor = new EntitySelectedPrivacyCacheAccessor(memcachedClientCache, entityDAO);
        _entityLinkedEntityPrivacyCacheAccessor = new EntityLinkedEntityPrivacyCacheAccessor(memcachedClientCache,
                entityDAO);
    }

    @Nonnull
    private static CacheKey createEntityByIdCacheKey(@Nonnull EntityId id) {
        return new CacheKey(EntityServiceCacheName.ENTITY_PREFIX, id);
    }

    @Override
    public void deleteEntityCache(Set<EntityId> entityIds) {
        _cacheHelper.delete(FluentIterable.from(entityIds).transform(TO_ENTITY_ID_CACHE_KEY).toSet());
        _entitySelectedPrivacyCacheAccessor.invalidateKeysAndWait(entityIds);
        _entityLinkedEntityPrivacyCacheAccessor.invalidateKeysAndWait(entityIds);

    }

    @Override
    public void deleteEntity(EntityId id) {
        // Set.of throws NullPointerException for a null id, so a null id never reaches the DAO.
        deleteEntities(Set.of(id));
    }

    @Override
    public void deleteEntities(Set<EntityId> ids) {
        // The rows are deleted before the caches are cleared, the same order every write in this
        // class follows.
        _entityDAO.deleteEntities(ids);
        deleteEntityCache(ids);
    }

    @Override
    public void saveEntityPrivacies(EntityId id, List<DBPrivacySelection> authorities) {
        // Only the selected-privacy cache is cleared here; the entity row and linked privacy
        // caches are left as they are.
        _entityDAO.saveEntityPrivacies(id, authorities);
        _entitySelectedPrivacyCacheAccessor.invalidateKeyAndWait(id);
    }

    @Override
    public ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthorities(Set<EntityId> entityIds) {
        return _entitySelectedPrivacyCacheAccessor.getMultiMap(entityIds);
    }

    @Override
    public ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacyByIds(
            Set<EntityId> entityIds) {
        return _entityLinkedEntityPrivacyCacheAccessor.getMultiMap(entityIds);
    }

    @Override
    public void updateEntity(DBEntity toSave) {
        _entityDAO.updateEntity(toSave);
        // Clears all three caches even though only the entity row changed; once more after the
        // commit, as a read on another thread before it puts the old row back.
        deleteEntityCache(ImmutableSet.of(toSave.getId()));
        _transactionHelper.doAfterTransaction(() -> deleteEntityCache(ImmutableSet.of(toSave.getId())));
    }

  @Override
  public Map<EntityId, DBEntity> getByIds(Set<EntityId> entityIds,
          Function<Collection<DBEntity>, Map<EntityId, DBEntity>> applyConfig) {
    // CacheHelper addresses each id through cacheKey and hands the ids it needs from the database
    // to ibatisGetByIds; whatever applyConfig returns for those rows is the map used for them.
    return _cacheHelper.getByIdsMap(entityIds, new CacheHelper.GetByIdsInterface<EntityId, DBEntity>() {
      @Override
      public CacheKey cacheKey(EntityId id) {
        return createEntityByIdCacheKey(id);
      }

      @Override
      public Map<EntityId, DBEntity> ibatisGetByIds(Set<EntityId> ids) {
        // The ids are copied into an ImmutableSet before the DAO call; only the values of the DAO
        // map go to applyConfig, so the keys of the result come from applyConfig.
        Collection<DBEntity> fromDAO = _entityDAO.getEntitiesByIds(ImmutableSet.copyOf(ids)).values();
        return applyConfig.apply(fromDAO);
      }
    });
  }

    @Override
    public void saveEntityLinkedEntityPrivacy(EntityId entityId, List<DBEntityLinkedEntityPrivacy> privacyData) {
        _entityDAO.saveEntityLinkedEntityPrivacy(entityId, privacyData);
        // Clears all three caches, although only linked privacy data was written.
        deleteEntityCache(ImmutableSet.of(entityId));
    }

    @Override
    public ImmutableSetMultimap<EntityType, EntityId> getIdsByTypes(Iterable<EntityType> types) {
        // Not cached: every call goes to the DAO.
        return _entityDAO.getIdsByTypes(types);
    }

    @Override
    public void updateEntityModifyDate(EntityId entityId, DateTime newModifyDate) {
        _entityDAO.updateEntityModifyDate(entityId, newModifyDate);
        deleteEntityCache(ImmutableSet.of(entityId));
    }

    @Override
    public void updateEntityDescription(EntityId entityId, String description, DateTime modifyDate) {
        _entityDAO.updateEntityDescription(entityId, description, modifyDate);
        deleteEntityCache(ImmutableSet.of(entityId));
    }

    @Override
    public void updateComponentPosition(DBEntityComponent dbc) {
        // No cache is cleared after this write.
        _entityDAO.updateComponentPosition(dbc);
    }

    @Override
    public void assignEntities(Set<EntityId> entityIds, PersonId assignee, DateTime modifyDate) {
        // A null assignee removes the assignment instead of setting one; both branches stamp
        // modifyDate, and the caches are cleared either way.
        if (assignee != null) {
            _entityDAO.assignEntities(entityIds, assignee, modifyDate);
        } else {
            _entityDAO.unassignEntities(entityIds, modifyDate);
        }

        deleteEntityCache(entityIds);
    }

    @Override
    public void assignEntity(EntityId entityId, PersonId assignee, DateTime modifyDate) {
        // Single-id form of assignEntities, with the same null-assignee rule.
        assignEntities(ImmutableSet.of(entityId), assignee, modifyDate);
    }

    @Override
    public void setDefaultNavigation(EntityId entityId, boolean defaultNavigation, DateTime modifyDate) {
        _entityDAO.setDefaultNavigation(entityId, defaultNavigation, modifyDate);
        deleteEntityCache(ImmutableSet.of(entityId));
    }

    @Override
    public void updateLastDriveChangeVersion(EntityId entityId, int newLastDriveChangeVersion) {
        _entityDAO.updateLastDriveChangeVersion(entityId, newLastDriveChangeVersion);
        deleteEntityCache(ImmutableSet.of(entityId));
    }

  @Override
  public ImmutableMap<EntityId, Optional<Integer>> getLastDriveChangeVersions(Set<EntityId> entityIds) {
    // Reads entity rows from the DAO, not the cache; transformValues is a lazy view, so copyOf
    // applies the mapping once. A null last drive change becomes Optional.absent(), and ids the
    // DAO returns no row for are missing from the map.
    return ImmutableMap.copyOf(
            Maps.transformValues(_entityDAO.getEntitiesByIds(entityIds), entity -> Optional.fromNullable(entity.getLastDriveChange()))
    );
  }
}
