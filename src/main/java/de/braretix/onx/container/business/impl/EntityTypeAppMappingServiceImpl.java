/*
 * Maps each entity type to the core app it belongs to, using a DAO for storage and an
 * Ehcache-backed loading cache for reads. Lookups go through the cache accessor, which loads any
 * missing keys in bulk from the DAO. A type with no stored mapping resolves to
 * CoreApp.ENTITY_DEFAULT. A write checks the app id, stores it through the DAO and then evicts
 * that type's cache entry, so the next read reloads it. The reverse lookup scans the mapping of
 * every type the config service reports as activated.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.integration.persistence.EntityTypeAppMappingDAO;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.toolbox.stream.EntryCollectors;
import de.braretix.toolbox.stream.EntryStream;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityTypeAppMappingServiceImpl implements EntityTypeAppMappingService {

  /**
   * Names the cache after the enum constant, so the cache is called ENTITY_TYPE_APP_MAPPING.
   */
  public enum EntityTypeAppMappingEhcacheName implements EhCacheName {
                                        ENTITY_TYPE_APP_MAPPING;

    @Override
    public String getCacheName() {
      return name();
    }
  }

  private final EntityConfigService _entityConfigService;

  private final EntityTypeAppMappingCacheAccessor _entityTypeAppMappingCacheAccessor;

  private final EntityTypeAppMappingDAO _entityTypeAppMappingDAO;

  @Autowired
  public EntityTypeAppMappingServiceImpl(final EntityConfigService entityConfigService,
                                         final EhcacheClient ehCache,
                                         final EntityTypeAppMappingDAO entityTypeAppMappingDAO) {
    _entityConfigService = entityConfigService;
    _entityTypeAppMappingDAO = entityTypeAppMappingDAO;
    // The accessor gets the same DAO instance that setAppForEntityType writes through, so reloads
    // after an eviction see the new mapping.
    _entityTypeAppMappingCacheAccessor = new EntityTypeAppMappingCacheAccessor(ehCache, entityTypeAppMappingDAO);
  }

  /**
   * Cache accessor keyed by entity type; the base class calls getFromDatabaseMulti for keys it
   * does not hold yet.
   */
  private static class EntityTypeAppMappingCacheAccessor
                                                        extends
                                                        AbstractMapLoadingCacheAccessor<EntityTypeAppMappingEhcacheName, EntityType, CoreApp> {

    private final EntityTypeAppMappingDAO _dao;

    EntityTypeAppMappingCacheAccessor(final @Nonnull EhcacheClient cache,
                                      final EntityTypeAppMappingDAO entityTypeAppMappingDAO) {
      super(cache, EntityTypeAppMappingEhcacheName.ENTITY_TYPE_APP_MAPPING);
      _dao = entityTypeAppMappingDAO;
    }

    @Override
    protected Map<? extends EntityType, ? extends CoreApp> getFromDatabaseMulti(final Set<? extends EntityType> inputs) {
      // The DAO returns app ids, and each one is turned into a CoreApp here before the lookup map
      // is built.
      final ImmutableMap<EntityType, CoreApp> entityTypeMappings = EntryStream.from(_dao.getMapping(inputs))
                                                                              .mapValue(CoreApp::byAppId)
                                                                              .collect(EntryCollectors.toImmutableMap());
      // Gives every requested type a value. Types the DAO did not return get ENTITY_DEFAULT, so
      // for inputs {A, B} where only A is stored, the result is {A→stored app, B→ENTITY_DEFAULT}.
      return inputs.stream().collect(ImmutableMap.toImmutableMap(Function.identity(),
                                                                 entityType -> entityTypeMappings.getOrDefault(entityType,
                                                                                                               CoreApp.ENTITY_DEFAULT)));
    }

    @Override
    protected String keyToString(final EntityType input) {
      // String form of the key, handed to the base accessor.
      return input.toString();
    }
  }

  @Override
  public ImmutableSet<EntityType> getEntityTypesForApp(final CoreApp app) {
    // Keeps the types whose mapped app equals the argument and returns their keys in the map's
    // order. The result is an empty set when no activated type maps to the app.
    return getMappingForAllActivatedTypes().entrySet().stream().filter(entry -> entry.getValue().equals(app))
                                           .map(Map.Entry::getKey)
                                           .collect(ImmutableSet.toImmutableSet());
  }

  @Nonnull
  private ImmutableMap<EntityType, CoreApp> getMappingForAllActivatedTypes() {
    // Only the config service's ordered activated types are looked up. Types that are not
    // activated never appear in getEntityTypesForApp.
    return _entityTypeAppMappingCacheAccessor.getMap(_entityConfigService.getOrderedActivatedEntityTypes());
  }

  @Override
  public CoreApp getAppForEntityType(final EntityType entityType) {
    final CoreApp app = _entityTypeAppMappingCacheAccessor.getSingle(entityType);
    // A null from the cache is treated like an unmapped type.
    return app == null ? CoreApp.ENTITY_DEFAULT : app;
  }

  @Override
  public void setAppForEntityType(final EntityType entityType, final AppId appId) {
    // The app id is checked before anything is written. An unknown id throws, and neither the DAO
    // nor the cache is touched.
    if (CoreApp.byAppId(appId) == null)
      throw new IllegalArgumentException("Invalid core app with id " + appId);
    _entityTypeAppMappingDAO.setMapping(entityType, appId);
    // The entry is evicted only after the DAO write. A read that reloads it afterwards therefore
    // gets the new app.
    _entityTypeAppMappingCacheAccessor.invalidateKeyAndWait(entityType);
  }
}
