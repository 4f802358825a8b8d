/*
 * Stores and reads raw editor versions through the DAO, with a memcached-backed cache of each
 * parent's current version keyed by parent id and editor type. Reads of current versions by parent
 * go through the cache accessor, which loads any missing keys from the DAO in one batch. Reads by
 * editor id go straight to the DAO. Each insert invalidates its cache key and issues a
 * RawEditorVersionCreatedEvent: posted at once for later versions, but queued in the caller's
 * collector for first versions. Deletes clear their cache keys only after the transaction commits.
 */
package de.braretix.onx.raweditor.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.cache.AbstractRelationalCacheAccessor;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.util.BeanUtil;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.events.RawEditorVersionCreatedEvent;
import de.braretix.onx.raweditor.business.RawEditorService;
import de.braretix.onx.raweditor.integration.persistence.RawEditorDAO;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.onx.raweditor.shared.model.RawEditorVersionId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RawEditorServiceImpl implements RawEditorService {
    /**
     * These are the actions whose permission flags are computed and attached to each
     * RawEditorVersion returned to callers.
     */
    private static final ImmutableSet<? extends Action> RAWEDITOR_CHECK_ACTIONS = ImmutableSet.of(
            StaticAction.RAWEDITOR_READ,
            StaticAction.RAWEDITOR_WRITE);
    private final RawEditorDAO _rawEditorDAO;
    private final JCEventBus _eventBus;

    private final CurrentRawEditorCacheAccessor _currentRawEditorCacheAccessor;

    /**
     * Caches current versions under a (parent id, editor type) pair; on a miss it loads from the
     * DAO a table of parent by type.
     */
    @ParametersAreNonnullByDefault
    private static final class CurrentRawEditorCacheAccessor
            extends AbstractRelationalCacheAccessor<CacheName, GlobalId, ComponentType, DBRawEditorVersion> {
        private final RawEditorDAO _rawEditorDAO;

        private CurrentRawEditorCacheAccessor(final CacheClient<? super CacheName> cache,
                final RawEditorDAO rawEditorDAO) {
            super(cache, RawEditorServiceServiceCacheName.CURRENT_VERSION);

            _rawEditorDAO = rawEditorDAO;
        }

        @Override
        protected String keyToString(final GlobalId left, final ComponentType right) {
            // The key is the two toString values joined by a comma, so distinct pairs must render
            // distinctly or they would share a cache entry.
            return left + "," + right;
        }

        @Override
        protected Table<? extends GlobalId, ? extends ComponentType, ? extends DBRawEditorVersion> getFromDatabase(
                final ImmutableSetMultimap<GlobalId, ComponentType> param) {
            // All missed pairs arrive together, so a batch lookup makes a single DAO call.
            return _rawEditorDAO.getCurrentVersionsByParentIds(param);
        }
    }

    private enum RawEditorServiceServiceCacheName implements CacheName {
        /**
         * Cache for the current raw editor
         */
        CURRENT_VERSION("RawEditor_currentVersion");

        private final String _cacheName;

        private RawEditorServiceServiceCacheName(@Nonnull final String cacheName) {
            _cacheName = cacheName;
        }


        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    @Autowired
    public RawEditorServiceImpl(final RawEditorDAO rawEditorDAO, final MemcachedClientCache cache,
            final JCEventBus eventBus) {
        _rawEditorDAO = rawEditorDAO;

        _eventBus = eventBus;
        // The accessor uses the same DAO as the service, so cache loads and direct reads see the
        // same store.
        _currentRawEditorCacheAccessor = new CurrentRawEditorCacheAccessor(cache, rawEditorDAO);
    }

    @Override
    public DBRawEditorVersion getCurrentDBVersionByParentId(final GlobalId parentId, final ComponentType editorType) {
        // The result can be null when the parent has no editor of this type, and
        // getCurrentVersionByParentId checks for that.
        return _currentRawEditorCacheAccessor.getSingle(parentId, editorType);
    }

    @Override
    public ImmutableTable<GlobalId, ComponentType, DBRawEditorVersion> getCurrentDBVersionsByParents(
            final SetMultimap<? extends GlobalId, ? extends ComponentType> parentsAndComponents) {
        return _currentRawEditorCacheAccessor.getTable(parentsAndComponents);
    }

    @Override
    public RawEditorVersion getCurrentVersionByParentId(
            final GlobalId parentId, final ComponentType editorType,
            final AuthorizationCheckContext authorizationContext) {
        final DBRawEditorVersion dbRawEditorVersion = getCurrentDBVersionByParentId(parentId, editorType);
        if (dbRawEditorVersion == null) {
            return null;
        }

        // The DB bean's properties are copied into the client-facing bean, and permission flags
        // are added afterwards.
        final RawEditorVersion rawEditorVersion =
                BeanUtil.createBeanFromChildBean(RawEditorVersion.class, dbRawEditorVersion);
        // Read and write permissions are checked in one call, against the DB version wrapped as a
        // RawEditorItem.
        rawEditorVersion
                .setMay(authorizationContext.may(new RawEditorItem(dbRawEditorVersion), RAWEDITOR_CHECK_ACTIONS));
        return rawEditorVersion;
    }

    @Override
    public RawEditorVersionId insertVersion(final DBRawEditorVersion version) {
        final RawEditorVersionId id = _rawEditorDAO.insertVersion(version);
        // The key is invalidated after the insert, so the next read loads the new current version
        // instead of the cached older one.
        _currentRawEditorCacheAccessor.invalidateKey(version.getParentId(), version.getEditorType());
        // The event's flag is true here and false for first versions, and this event goes straight
        // to the bus rather than into a collector.
        _eventBus.post(new RawEditorVersionCreatedEvent(version.getParentId(), version.getEditorType(), true));
        return id;
    }

    @Override
    public RawEditorId insertFirstVersion(final DBRawEditorVersion version, final ServerEventCollector eventCollector) {
        final RawEditorId rawEditorId = _rawEditorDAO.insertFirstVersion(version);
        _currentRawEditorCacheAccessor.invalidateKey(version.getParentId(), version.getEditorType());
        // The event is collected rather than posted, which leaves the caller to decide when the
        // events are sent.
        eventCollector.add(new RawEditorVersionCreatedEvent(version.getParentId(), version.getEditorType(), false));

        return rawEditorId;
    }

    @Override
    public ImmutableMap<RawEditorId, DBRawEditorVersion> getCurrentVersionsByIds(final Set<RawEditorId> ids) {
        return _rawEditorDAO.getCurrentVersionsByIds(ids);
    }

    @Override
    public ImmutableSet<RawEditorId> getRawEditorIdsByParentId(final GlobalId parentId) {
        // ImmutableSet.copyOf gives callers a set that cannot change, independent of what the DAO
        // returned.
        return ImmutableSet.copyOf(_rawEditorDAO.getEditorIdsByParentId(parentId));
    }

    @Override
    public void deleteDependentRawEditors(final Iterable<RawEditorId> editorIds, final GlobalId parentId,
            final DeletionContext deletionContext) {
        // The types are read before the delete below, while the versions still exist, because they
        // form the cache keys to clear.
        final ImmutableSet<ComponentType> componentTypes = _rawEditorDAO.getEditorTypesByEditorIds(editorIds);
        final ImmutableSet<Map.Entry<GlobalId, ComponentType>> entries =
                ImmutableSetMultimap.<GlobalId, ComponentType> builder()
                        .putAll(parentId, componentTypes).build().entries();

        // Invalidation waits for afterCommit, so a read during the transaction cannot put
        // soon-deleted rows back into the cache after the keys are cleared.
        deletionContext.attach(new DeleteTransactionCallback() {
            @Override
            public void afterCommit() {
                _currentRawEditorCacheAccessor.invalidateKeys(entries);
            }
        });
        // Versions are deleted by editor id alone; parentId only shapes the cache keys above.
        _rawEditorDAO.deleteVersionsByEditorIds(editorIds);
    }

}
