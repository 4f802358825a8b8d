/*
 * Serves the wiki editors attached to entities and profiles, together with their versions, version
 * badges and backups, reading through memcached-backed caches and writing through the shared
 * WikiEditorDAO. Reads use four cache accessor inner classes (editor by parent, current version by
 * editor, badges by editor, version by id), each loading misses in bulk from the DAO, plus two
 * plain cache keys for editors and backups served via CacheHelper. Writes go to the DAO first and
 * then drop the affected cache entries; the dependent-deletion methods defer that dropping to an
 * afterCommit callback on the DeletionContext. Module data creates an editor with a localized
 * default first version when a parent has none yet. Inserting a version posts a
 * NewWikiVersionEvent and an entity update event.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.business.CacheMissHandler;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.cache.AbstractListLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.util.BeanUtil;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiBackupTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadgeBean;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiVersionTeaserBean;
import de.braretix.onx.wikieditor.shared.server.model.AbstractDBWikiVersion;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersionBadge;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
public class WikiEditorServiceImpl implements WikiEditorService {

    /**
     * Cache namespaces for this service. getCacheName returns the constant's name, so renaming a
     * constant moves its entries to a different namespace.
     */
    private enum WikiEditorServiceCacheName implements CacheName {
        WIKI_EDITOR_ID,
        WIKI_EDITOR_PARENT,
        WIKI_EDITOR_VERSION,
        WIKI_EDITOR_VERSIONS,
        WIKI_EDITOR_BACKUP,
        WIKI_EDITOR_CURRENT,
        WIKI_EDITOR_VERSION_BADGES,
        WIKI_EDITOR_VERSION_BY_ID,
        ;

        @Override
        public String getCacheName() {
            return name();
        }
    }

    private final WikiEditorDAO _wikiEditorDAO;
    /**
     * Shared with every accessor below and also used directly to delete the single editor and
     * backup keys built by wikiEditorCacheKey and wikiBackupCacheKey.
     */
    private final MemcachedClientCache _cache;

    @Autowired
    private CacheHelper _cacheHelper;

    @Autowired
    private ItemService _itemService;

    @Autowired
    private PersonService _personService;

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private EntityService _entityService;

    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private UpdateEventHandler _updateHandler;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private DeletionService _deletionService;
    /**
     * The accessors are final and built in the constructor because they need only the
     * constructor-injected cache and DAO, not the field-injected services.
     */
    private final WikiEditorByParentCacheAccessor _wikiEditorByParentCacheAccessor;
    private final CurrentWikiVersionByEditorCacheAccessor _currentWikiVersionByEditorCacheAccessor;
    private final WikiVersionBadgeCacheAccessor _wikiVersionBadgeCacheAccessor;
    private final WikiVersionByIdCacheAccessor _wikiVersionByIdCacheAccessor;

    /**
     * Caches, per wiki editor id, the list of that editor's version badges. Misses for several
     * editors are loaded in one DAO call, and objectToKey files each loaded badge under the editor
     * it belongs to.
     */
    private static class WikiVersionBadgeCacheAccessor extends AbstractListMultiMapCacheAccessor<WikiEditorServiceCacheName, WikiEditorId, DBWikiVersionBadge> {

        private final WikiEditorDAO _wikiEditorDAO;

        @ParametersAreNonnullByDefault
        WikiVersionBadgeCacheAccessor(MemcachedClientCache cache, WikiEditorDAO wikiEditorDAO) {
            super(cache, WikiEditorServiceCacheName.WIKI_EDITOR_VERSION_BADGES);
            _wikiEditorDAO = wikiEditorDAO;
        }

        @Override
        protected WikiEditorId objectToKey(DBWikiVersionBadge dbResult) {
            return dbResult.getWikiEditorId();
        }

        @Override
        protected Iterable<DBWikiVersionBadge> getListFromDatabase(Set<? extends WikiEditorId> inputs) {
            // values() flattens the DAO's per-editor result into single badges, which are then
            // regrouped by objectToKey.
            return _wikiEditorDAO.getWikiVersionBadgesByWikiEditorIds(inputs).values();
        }

        @Override
        protected String keyToString(WikiEditorId key) {
            // Only the numeric id goes into the cache key string, so two ids with the same number
            // share an entry.
            return Long.toString(key.getId());
        }
    }

    /**
     * Caches single wiki versions by their version id, loading all missing ids in one DAO call and
     * filing each row under its own id.
     */
    private static class WikiVersionByIdCacheAccessor extends AbstractListLoadingCacheAccessor<WikiEditorServiceCacheName, WikiVersionId, DBWikiVersion> {

        private final WikiEditorDAO _wikiEditorDAO;

        @ParametersAreNonnullByDefault
        WikiVersionByIdCacheAccessor(MemcachedClientCache cache, WikiEditorDAO wikiEditorDAO) {
            super(cache, WikiEditorServiceCacheName.WIKI_EDITOR_VERSION_BY_ID);
            _wikiEditorDAO = wikiEditorDAO;
        }

        @Override
        protected WikiVersionId objectToKey(DBWikiVersion dbResult) {
            return dbResult.getId();
        }

        @Override
        protected Iterable<DBWikiVersion> getListFromDatabase(Set<? extends WikiVersionId> inputs) {
            return _wikiEditorDAO.getWikiVersionsByIds(inputs).values();
        }

        @Override
        protected String keyToString(WikiVersionId key) {
            return Long.toString(key.getId());
        }
    }


    /**
     * The cache and DAO are the only constructor dependencies; the four accessors are built from
     * the same two instances, so all of them see one cache and one data source.
     */
    @Autowired
    @ParametersAreNonnullByDefault
    public WikiEditorServiceImpl(MemcachedClientCache cache, WikiEditorDAO wikiEditorDAO) {
        _cache = cache;
        _wikiEditorDAO = wikiEditorDAO;
        _wikiEditorByParentCacheAccessor = new WikiEditorByParentCacheAccessor(cache, wikiEditorDAO);
        _currentWikiVersionByEditorCacheAccessor = new CurrentWikiVersionByEditorCacheAccessor(cache, wikiEditorDAO);
        _wikiVersionBadgeCacheAccessor = new WikiVersionBadgeCacheAccessor(cache, wikiEditorDAO);
        _wikiVersionByIdCacheAccessor = new WikiVersionByIdCacheAccessor(cache, wikiEditorDAO);
    }

    /**
     * Key for the single-editor cache entry; getDBWikiEditorById reads it and
     * deleteDependentWikiEditor deletes it, so both must build it the same way.
     */
    @Nonnull
    private static CacheKey wikiEditorCacheKey(@Nonnull WikiEditorId id) {
        return new CacheKey(WikiEditorServiceCacheName.WIKI_EDITOR_ID, id);
    }

    /**
     * Key for the backup cache entry. Reads, saves and every delete path use this one helper, so a
     * saved or deleted backup always drops the entry the next read would use.
     */
    @Nonnull
    private static CacheKey wikiBackupCacheKey(@Nonnull WikiBackupId id) {
        return new CacheKey(WikiEditorServiceCacheName.WIKI_EDITOR_BACKUP, id);
    }

    /**
     * Reduces a version to its id and version number, passing null through as null.
     */
    @CheckForNull
    private static WikiVersionTeaser dbToWikiVersionTeaser(@Nullable final DBWikiVersion dbWikiVersion) {
        if (dbWikiVersion == null) {
            return null;
        }
        return new WikiVersionTeaserBean(dbWikiVersion.getId(), dbWikiVersion.getVersion());
    }

    /**
     * Inserts a new version for an existing editor. The parent entity is resolved before anything
     * is written, so an editor without a parent entity fails with InvalidIDException and stores
     * nothing. After the DAO insert the new id is set on the caller's object, and the badge list
     * and current version for the editor are invalidated so the next read sees the new version.
     * With deleteBackup set, the editor's backup, whose id is derived from the editor id, is
     * removed as well. The event and the entity update are sent last, after the data and caches
     * are consistent.
     */
    @Override
    public WikiVersionId insertWikiVersion(
            final DBWikiVersion wikiVersion,
            final Integer restoredFromVersion,
            final boolean generateFeedMessage,
            boolean deleteBackup)
            throws InvalidIDException {

        final WikiEditorId parentId = wikiVersion.getWikiEditorId();
        final PersonId authorId = wikiVersion.getAuthorId();
        // The parent entity lookup is guarded by InvalidIDException.check with the editor id.
        final DBEntity parentEntity = InvalidIDException.check(parentId, _itemService.getParentEntity(parentId));
        EntityId parentEntityId = parentEntity.getId();
        final WikiVersionId versionId = _wikiEditorDAO.insertWikiVersion(wikiVersion, restoredFromVersion);
        wikiVersion.setId(versionId);
        _wikiVersionBadgeCacheAccessor.invalidateKey(parentId);
        _currentWikiVersionByEditorCacheAccessor.invalidateKey(parentId);
        if (deleteBackup) {
            deleteWikiBackup(wikiVersion.getWikiEditorId().toWikiBackupId());
        }
        _eventBus.post(new NewWikiVersionEvent(parentEntityId, wikiVersion.getVersion(), authorId, generateFeedMessage));
        notifyWikiEditorUpdateEvent(parentEntityId);
        return versionId;
    }

    /**
     * Looks the entity up again and returns without notifying when it no longer exists, so a
     * missing entity never fails the caller.
     */
    private void notifyWikiEditorUpdateEvent(EntityId parentEntityId) {
        final DBEntity dbEntity = _entityService.getById(parentEntityId);
        if (dbEntity == null) {
            // nothing to notify without the entity
            return;
        }
        _updateHandler.onChange(new EntityUpdateEvent(dbEntity.getId()));
    }

    /**
     * A profile's editor is owned by the profile itself: its id is the parent and, converted to a
     * person id, the author of the first version. The entity type is null, and componentType and
     * eventCollector are not used here.
     */
    @Override
    public void create(ProfileItem parentProfileItem, ComponentType componentType, @Nullable ServerEventCollector eventCollector) {
        create(parentProfileItem.getId(), null, parentProfileItem.getId().asPersonId());
    }

    /**
     * Each entity's administrator becomes the author of the first version. An entity without an
     * admin, or whose admin person cannot be found, raises IllegalStateException and stops the
     * loop, while editors already created for earlier entities remain.
     */
    @Override
    public void create(ComponentType componentType, Iterable<DBEntity> entities, @Nullable ServerEventCollector eventCollector) {
        for (DBEntity parentEntity : entities) {
            EntityMember admin = _entityAdministrationService.getAdmin(parentEntity.getId());
            PersonId adminPersonId = admin != null ? admin.getPersonId() : null;
            create(parentEntity.getId(), parentEntity.getType(), adminPersonId);
        }
    }

    /**
     * Creates the editor row, then a first version holding the default wiki text in the author's
     * language. It writes through the DAO only, so no cache is invalidated and no event is posted;
     * the callers re-read the editor right afterwards.
     */
    private void create(@Nonnull GlobalId parentId, @Nullable EntityType entityType, @Nullable PersonId adminPersonId) {
        final DBPerson person = adminPersonId != null
                ? _personService.getPersonById(adminPersonId)
                : null;
        
        // Covers both a null admin id and an id that resolves to no person.
        if (person == null) {
            throw new IllegalStateException("Could not find admin for entity with id " + parentId.toString());
        }

        final WikiEditorId editorId = _wikiEditorDAO.createWikiEditor(parentId);
        // entityType is null on the profile path and is passed through unchanged to pick the
        // default text.
        EntityConstants entityConstants = _i18nService.getEntityConstantsByEntityType(entityType, person.getLanguageId());
        final DBWikiVersion wikiVersion = new DBWikiVersion(editorId, entityConstants.defaultWikiEditorText(), person.getId());
        _wikiEditorDAO.insertWikiVersion(wikiVersion, null);
    }
    
    /**
     * Caches editors by the id of the entity or profile they belong to; objectToKey files each
     * loaded editor under its parent id, one editor per parent.
     */
    private static final class WikiEditorByParentCacheAccessor extends AbstractListLoadingCacheAccessor<WikiEditorServiceCacheName, GlobalId, DBWikiEditor> {

        private final WikiEditorDAO _wikiEditorDAO;

        protected WikiEditorByParentCacheAccessor(MemcachedClientCache cache, WikiEditorDAO wikiEditorDAO) {
            super(cache, WikiEditorServiceCacheName.WIKI_EDITOR_PARENT);
            _wikiEditorDAO = wikiEditorDAO;
        }

        @Override
        protected GlobalId objectToKey(DBWikiEditor dbResult) {
            return dbResult.getParentId();
        }

        @Override
        protected Iterable<? extends DBWikiEditor> getListFromDatabase(Set<? extends GlobalId> inputs) {
            return _wikiEditorDAO.getWikiEditorsByParentIds(inputs);
        }

        @Override
        protected String keyToString(GlobalId key) {
            return key.asString();
        }
    } 

    @Override
    public ImmutableMap<GlobalId, DBWikiEditor> getDBWikiEditorByParentIds(Set<? extends GlobalId> parentIds) {
        // Batch lookup; parents without an editor are absent from the returned map.
        return _wikiEditorByParentCacheAccessor.getMap(parentIds);
    }

    @Override
    public DBWikiEditor getDBWikiEditorByParentId(final GlobalId parentId) {
        return _wikiEditorByParentCacheAccessor.getSingle(parentId);
    }

    /**
     * Turns a stored version into the client model, resolving the author's teaser with the given
     * context. The version must not be null, since its getters are called directly.
     */
    @Override
    public WikiVersion dbToWikiVersion(
            final DBWikiVersion dbWikiVersion,
            final AuthorizationCheckContextWithLocale auth) {
        final String newHtml = dbWikiVersion.getText();
        return new WikiVersion(
                dbWikiVersion.getId(),
                dbWikiVersion.getVersion(),
                newHtml,
                _profileTeaserService.getPersonTeaserById(dbWikiVersion.getAuthorId(), auth),
                dbWikiVersion.getCreateDate()
        );
    }

    /**
     * Returns the editor module for an entity, creating the editor and its first version on first
     * access. The second lookup is guarded by InvalidIDException.check, so a creation that leaves
     * no readable editor fails with InvalidIDException instead of passing null on.
     */
    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, EntityItem entity, ComponentType componentType)
            throws InvalidIDException {
        final EntityId entityId = entity.getId();
        DBWikiEditor dbWikiEditor = getDBWikiEditorByParentId(entityId);
        if (dbWikiEditor == null) {
            create(componentType, ImmutableList.of(entity.getEntity()), null);
            dbWikiEditor = InvalidIDException.check(entityId, getDBWikiEditorByParentId(entityId));
        }
        return getModuleData(dbWikiEditor, authorizationContext);
    }

    /**
     * Same lazy creation as for entities, but the profile's own person is the author of the first
     * version.
     */
    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final ProfileItem person,
            ComponentType componentType) throws InvalidIDException {
        final ProfileId profileId = person.getId();
        DBWikiEditor dbWikiEditor = getDBWikiEditorByParentId(profileId);
        if (dbWikiEditor == null) {
            create(person, componentType, null);
            dbWikiEditor = InvalidIDException.check(profileId, getDBWikiEditorByParentId(profileId));
        }
        return getModuleData(dbWikiEditor, authorizationContext);
    }

    /**
     * Builds the client editor: copies the stored editor's fields, attaches the current version,
     * adds a backup teaser only when the context may read it, and records which of the save and
     * read-versions actions are allowed. The editor must have a current version, since
     * dbToWikiVersion dereferences it.
     */
    @Nonnull
    private ModuleData getModuleData(@Nonnull DBWikiEditor dbWikiEditor,
                                           @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
        final WikiVersion wikiVersion = dbToWikiVersion(
                getCurrentDBWikiVersion(dbWikiEditor.getId()),
                authorizationContext);
        final WikiEditor wikiEditor = BeanUtil.createBeanFromChildBean(WikiEditor.class, dbWikiEditor);
        wikiEditor.setCurrentVersion(wikiVersion);

        DBWikiBackup wikiBackup = getDBWikiBackupById(dbWikiEditor.getId().toWikiBackupId());
        if ((wikiBackup != null) && authorizationContext
                .may(new WikiBackupItem(wikiBackup), StaticAction.WIKI_READ_BACKUP_TEASER)) {
            wikiEditor.setBackup(new WikiBackupTeaser(
                    _profileTeaserService.getPersonTeaserById(wikiBackup.getAuthorId(), authorizationContext),
                    wikiBackup.getCreateDate()
            ));
        }
        wikiEditor.setMay(authorizationContext.may(new WikiEditorItem(dbWikiEditor), WIKI_EDITOR_CHECK_ACTIONS));

        return wikiEditor;
    }

    /**
     * Actions checked per version when listing badges.
     */
    private static final ImmutableSet<? extends Action> WIKI_VERSION_CHECK_ACTIONS = ImmutableSet.of(
            StaticAction.WIKI_DELETE
    );

    /**
     * Actions checked on the editor itself and reported to the client through setMay.
     */
    private static final ImmutableSet<? extends Action> WIKI_EDITOR_CHECK_ACTIONS = ImmutableSet.of(
            StaticAction.WIKI_SAVE,
            StaticAction.WIKI_READ_VERSIONS
    );

    /**
     * Read-through lookup: on a cache miss the handler loads the backup from the DAO.
     */
    @Override
    public DBWikiBackup getDBWikiBackupById(final WikiBackupId id) {
        return _cacheHelper.getFromCache(wikiBackupCacheKey(id), new CacheMissHandler<DBWikiBackup>() {
            @Override
            public DBWikiBackup handleCacheMiss() {
                return _wikiEditorDAO.getWikiBackupById(id);
            }
        });
    }

    /**
     * Looks up each id on its own through the cache. Ids without a backup are skipped, and entries
     * are keyed by the backup's own id, so duplicate ids yield one entry.
     */
    @Override
    public Map<WikiBackupId, DBWikiBackup> getDBWikiBackupsByIds(Iterable<WikiBackupId> ids) {
        final HashMap<WikiBackupId, DBWikiBackup> result = Maps.newHashMap();
        for (WikiBackupId wikiEditorId : ids) {
            DBWikiBackup backup = getDBWikiBackupById(wikiEditorId);
            if (backup != null) {
                result.put(backup.getId(), backup);
            }
        }
        return result;
    }

    @Override
    public DBWikiEditor getDBWikiEditorById(final WikiEditorId id) {
        return _cacheHelper.getFromCache(wikiEditorCacheKey(id), new CacheMissHandler<DBWikiEditor>() {
            @Override
            public DBWikiEditor handleCacheMiss() {
                return _wikiEditorDAO.getWikiEditorById(id);
            }
        });
    }

    /**
     * Per-id cache lookups as for backups; missing editors are left out and duplicates collapse
     * into one entry.
     */
    @Override
    public Map<WikiEditorId, DBWikiEditor> getDBWikiEditorsByIds(Iterable<WikiEditorId> ids) {
        final HashMap<WikiEditorId, DBWikiEditor> result = new HashMap<>();
        for (WikiEditorId wikiEditorId : ids) {
            DBWikiEditor editor = getDBWikiEditorById(wikiEditorId);
            if (editor != null) {
                result.put(editor.getId(), editor);
            }
        }
        return result;
    }

    @Override
    public DBWikiVersion getDBWikiVersionById(
            final WikiVersionId id) {
        return _wikiVersionByIdCacheAccessor.getSingle(id);
    }

    @Override
    public Map<WikiVersionId, DBWikiVersion> getDBWikiVersionsById(Set<WikiVersionId> ids) {
        return _wikiVersionByIdCacheAccessor.getMap(ids);
    }
    
    /**
     * Caches the current version per editor. The DAO already returns a map from editor id to its
     * current version, so no objectToKey is needed here.
     */
    private static final class CurrentWikiVersionByEditorCacheAccessor
            extends AbstractMapLoadingCacheAccessor<WikiEditorServiceCacheName, WikiEditorId, DBWikiVersion> {

        private final WikiEditorDAO _wikiEditorDAO;

        private CurrentWikiVersionByEditorCacheAccessor(@Nonnull MemcachedClientCache cache, @Nonnull WikiEditorDAO wikiEditorDAO) {
            super(cache, WikiEditorServiceCacheName.WIKI_EDITOR_CURRENT);
            _wikiEditorDAO = wikiEditorDAO;
        }

        @Override
        protected String keyToString(WikiEditorId key) {
            return key.asString();
        }

        @Override
        protected Map<WikiEditorId, DBWikiVersion> getFromDatabaseMulti(Set<? extends WikiEditorId> inputs) {
            return _wikiEditorDAO.getCurrentWikiVersions(inputs);
        }
    }

    @Override
    public DBWikiVersion getCurrentDBWikiVersion(final WikiEditorId id) {
        return _currentWikiVersionByEditorCacheAccessor.getSingle(id);
    }

    @Override
    public ImmutableMap<WikiEditorId, DBWikiVersion> getCurrentWikiVersions(Set<WikiEditorId> wikiEditorIds) {
        return _currentWikiVersionByEditorCacheAccessor.getMap(wikiEditorIds);
    }

    /**
     * Deletes a non-current version. An unknown id returns quietly; otherwise the caller must hold
     * WIKI_DELETE on the version, which check enforces. The current version can never be deleted:
     * if the current version of the editor has this id, PermissionDeniedException is thrown before
     * any write. The row is removed inside the deletion service's transaction, and afterwards the
     * current version, the badge list and the single-version entry are invalidated, so the badge
     * list no longer shows the version. The editor is expected to have a current version, since
     * its id is read without a null check.
     */
    @Override
    public void deleteWikiVersion(final WikiVersionId wikiVersionId,
                                         final AuthorizationCheckContextWithUserId authorizationContext) {
        final DBWikiVersion wikiVersion = getDBWikiVersionById(wikiVersionId);
        if (wikiVersion == null) {
            // nothing to delete
            return;
        }
        authorizationContext.check(new WikiVersionItem(wikiVersion), StaticAction.WIKI_DELETE);
        final WikiEditorId wikiEditorId = wikiVersion.getWikiEditorId();
        final DBWikiVersion lastVersion = getCurrentDBWikiVersion(wikiEditorId);
        if (lastVersion.getId().equals(wikiVersionId)) {
            throw new PermissionDeniedException("You are not allowed to delete the current wiki version");
        }
        _deletionService.deleteInTransactionWithDeleteAction(wikiVersionId, authorizationContext.getUserId(),
                new TransactionCallbackWithDeleteAction<Object>() {
                    @Override
                    public Object doInTransactionWithDeleteAction(TransactionStatus status, DeleteAction deleteAction) {
                        _wikiEditorDAO.deleteWikiVersion(wikiVersion.getId());
                        // The callback returns itself only to give a non-null result.
                        return this;
                    }
        });
        _currentWikiVersionByEditorCacheAccessor.invalidateKey(wikiEditorId);
        _wikiVersionBadgeCacheAccessor.invalidateKey(wikiEditorId);
        _wikiVersionByIdCacheAccessor.invalidateKey(wikiVersionId);
    }

    /**
     * Writes first and then drops the cached entry, so the next getDBWikiBackupById loads the
     * saved backup from the DAO.
     */
    @Override
    public void saveWikiBackup(final DBWikiBackup dbWikiBackup) {
        _wikiEditorDAO.saveWikiBackup(dbWikiBackup);
        _cache.delete(wikiBackupCacheKey(dbWikiBackup.getId()));
    }

    @Override
    public void deleteWikiBackup(final WikiBackupId id) {
        _wikiEditorDAO.deleteWikiBackup(id);
        _cache.delete(wikiBackupCacheKey(id));
    }

    /**
     * Returns one page of an editor's version badges. The full list comes from the cache and is
     * indexed by version number; Maps.uniqueIndex throws IllegalArgumentException if two badges
     * share a number. Author teasers and permissions are fetched only for the page held in data.
     * The restored-from link uses the full index, so a page with only versions 4 and 5, where 5
     * was restored from 2, still gets the id of version 2.
     */
    @Override
    public ListAndCount<WikiVersionBadge> getWikiVersionBadges(
            final WikiEditorId id,
            final int offset,
            final int limit,
            final AuthorizationCheckContextWithLocale authorizationContext) {

        final ImmutableList<DBWikiVersionBadge> all = _wikiVersionBadgeCacheAccessor.getSingle(id);
        final ImmutableMap<Integer, DBWikiVersionBadge> allVersionsMapped = Maps.uniqueIndex(all, DBWikiVersionBadge.GET_VERSION);
        final ListAndCount<DBWikiVersionBadge> data = new ListAndCount<>(all, offset, limit);
        final ImmutableSet<PersonId> authorIds =
                FluentIterable.from(data).transform(AbstractDBWikiVersion.GET_AUTHOR_ID).toSet();
        final ImmutableMap<PersonId, PersonTeaserModel> authors = _profileTeaserService.getPersonTeasersByIds(authorIds, authorizationContext);
        final ImmutableSetMultimap<Optional<WikiVersionId>, Action> may = authorizationContext.may(
                FluentIterable.from(data).transform(WikiVersionItem.FROM_DBEDITOR),
                WIKI_VERSION_CHECK_ACTIONS
        );

        // NullPermeableFunction keeps the null handling in its base class, so applySafe only has
        // to handle real badges.
        return ListAndCount.transform(data, new NullPermeableFunction<DBWikiVersionBadge, WikiVersionBadge>() {
            @Override
            protected WikiVersionBadge applySafe(DBWikiVersionBadge input) {
                // A restored version number that is not in the index, such as one whose version
                // was deleted, yields a null restored id instead of an error.
                final DBWikiVersionBadge restored = allVersionsMapped.get(input.getRestoredVersion());
                return new WikiVersionBadgeBean(
                        input.getId(),
                        input.getVersion(),
                        authors.get(input.getAuthorId()),
                        input.getRestoredVersion(),
                        restored != null ? restored.getId() : null,
                        input.getCreateDate(),
                        may.get(Optional.of(input.getId()))
                );
            }
        });
    }

    /**
     * Builds the same client editor as the private getModuleData, except that the backup teaser is
     * added whenever a backup exists, without checking WIKI_READ_BACKUP_TEASER, and is set to null
     * explicitly otherwise. Requires a current version for the editor.
     */
    @Override
    public WikiEditor getWikiEditorById(final DBWikiEditor dbWikiEditor, final AuthorizationCheckContextWithLocale authorizationContext) {
        final WikiVersion wikiVersion = dbToWikiVersion(
                getCurrentDBWikiVersion(dbWikiEditor.getId()),
                authorizationContext);
        final WikiEditor wikiEditor = BeanUtil.createBeanFromChildBean(WikiEditor.class, dbWikiEditor);
        wikiEditor.setCurrentVersion(wikiVersion);

        DBWikiBackup wikiBackup = getDBWikiBackupById(dbWikiEditor.getId().toWikiBackupId());
        wikiEditor.setBackup(wikiBackup == null
                ? null
                : new WikiBackupTeaser(
                _profileTeaserService.getPersonTeaserById(wikiBackup.getAuthorId(), authorizationContext),
                wikiBackup.getCreateDate()));

        wikiEditor.setMay(authorizationContext.may(new WikiEditorItem(dbWikiEditor), WIKI_EDITOR_CHECK_ACTIONS));

        return wikiEditor;
    }

    /**
     * Resolves the current wiki text for many entities in batch: editors by parent, then current
     * versions, then one filter for WIKI_READ on those versions. An entity without an editor,
     * without a current version, or whose version the context may not read is left out of the
     * result, not mapped to null.
     */
    @Override
    public ImmutableMap<EntityId,String> getTeaserTexts(Map<EntityId, DBEntity> entities,
            AuthorizationCheckContext authCtx) {
        ImmutableMap<GlobalId, DBWikiEditor> wikiEditors = getDBWikiEditorByParentIds(entities.keySet());
        ImmutableSet<WikiEditorId> wikiEditorIds = ImmutableSet.copyOf(Iterables.transform(wikiEditors.values(), Identifiables.toId()));
        ImmutableMap<WikiEditorId, DBWikiVersion> wikiVersions = getCurrentWikiVersions(wikiEditorIds);
        Iterable<WikiVersionId> wikiVersionIds = Iterables.transform(wikiVersions.values(), Identifiables.toId());
        ImmutableSet<WikiVersionId> may = authCtx.filterAllowedIds(wikiVersionIds, StaticAction.WIKI_READ);
        
        ImmutableMap.Builder<EntityId, String> result = ImmutableMap.builder();
        // Iterating the input keys keeps one entry per entity, even though the lookups above were
        // keyed by editor and version.
        for (EntityId entityId : entities.keySet()) {
            DBWikiEditor wikiEditor = wikiEditors.get(entityId);
            if (wikiEditor != null) {
                DBWikiVersion wikiVersion = wikiVersions.get(wikiEditor.getId());
                if (wikiVersion != null && may.contains(wikiVersion.getId())) {
                    result.put(entityId, wikiVersion.getText());
                }
            }
        }
        return result.build();
    }

    @Override
    public ImmutableSetMultimap<WikiEditorId, WikiVersionId> getWikiVersionIdsByWikiEditorIds(Set<WikiEditorId> wikiEditorIds) {
        return _wikiEditorDAO.getAllWikiVersionIdsByWikiEditorIds(wikiEditorIds);
    }

    /**
     * Deletes the editor row inside the caller's deletion; its cache entries are dropped only once
     * the transaction commits, so a rollback keeps the cached editor, which still matches the
     * data. The editor key, the parent lookup and the backup entry are all removed, because each
     * of them is derived from this editor.
     */
    @Override
    public void deleteDependentWikiEditor(final WikiEditorId wikiEditorId, final GlobalId parentId, DeletionContext deletionContext) {
        _wikiEditorDAO.deleteWikiEditor(wikiEditorId);
        deletionContext.attach(new DeleteTransactionCallback() {
            @Override
            public void afterCommit() {
                _cache.delete(wikiEditorCacheKey(wikiEditorId));
                _wikiEditorByParentCacheAccessor.invalidateKey(parentId);
                _cache.delete(wikiBackupCacheKey(wikiEditorId.toWikiBackupId()));
            }
        });
    }

    /**
     * Deletes the version rows now and invalidates the caches after commit. Both iterables are
     * walked again inside the callback, so they must be iterable more than once and still hold the
     * same ids at commit time.
     */
    @Override
    public void deleteDependentWikiVersions(final Iterable<WikiVersionId> wikiVersionIds,
            final Iterable<WikiEditorId> wikiEditorIds, DeletionContext deletionContext) {
        _wikiEditorDAO.deleteWikiVersions(wikiVersionIds);
        deletionContext.attach(new DeleteTransactionCallback() {
            @Override
            public void afterCommit() {
                _currentWikiVersionByEditorCacheAccessor.invalidateKeys(wikiEditorIds);
                _wikiVersionBadgeCacheAccessor.invalidateKeys(wikiEditorIds);
                _wikiVersionByIdCacheAccessor.invalidateKeys(wikiVersionIds);
            }
        });
    }

    @Override
    public ImmutableSet<WikiEditorId> getWikiBackupsForPersons(Set<PersonId> authorIds) {
        return _wikiEditorDAO.getWikiEditorIdWithBackupFromPersons(authorIds);
    }

    /**
     * Deletes the backup rows now. The cache keys are computed eagerly into an immutable set, with
     * null editor ids dropped, so the after-commit step does not depend on the caller's set and
     * only removes keys that exist.
     */
    @Override
    public void deleteDependentWikiBackups(Set<WikiEditorId> wikiEditorIds, DeletionContext deletionContext) {
        _wikiEditorDAO.deleteWikiEditorBackups(wikiEditorIds);
        final ImmutableSet<CacheKey> cacheKeys = ImmutableSet.copyOf(Iterables.filter(Iterables.transform(wikiEditorIds, new Function<WikiEditorId, CacheKey>() {
            @Override
            public CacheKey apply(WikiEditorId input) {
                return input != null
                        ? wikiBackupCacheKey(input.toWikiBackupId())
                        : null;
            }
        }), Predicates.notNull()));
        deletionContext.attach(new DeleteTransactionCallback() {
            @Override
            public void afterCommit() {
                _cacheHelper.delete(cacheKeys);
            }
        });
    }


    /**
     * Tells the editor client, before editing, whether a backup exists and whether its base
     * version is stale. If versionId is the current version the result carries null; otherwise it
     * carries the current version, e.g. editing from version id 7 while 9 is current returns
     * version 9. The editor must have a current version.
     */
    @Override
    public WikiPreEditResult preEditCheck(WikiEditorId id, WikiVersionId versionId, AuthorizationCheckContextWithLocale auth) throws InvalidIDException {
        final DBWikiBackup backup = getDBWikiBackupById(id.toWikiBackupId());
        final DBWikiVersion currentVersion = getCurrentDBWikiVersion(id);
        return new WikiPreEditResult(
                backup != null,
                versionId.equals(currentVersion.getId())
                        ? null
                        : dbToWikiVersion(currentVersion, auth));
    }

    /**
     * Maps each parent id to the current version of its editor. Parents without an editor are
     * missing from wikiEditors; editors without a current version map to null here and are removed
     * by the filter. transformValues and filterValues are lazy views, and copyOf turns them into a
     * fixed map before returning.
     */
    @Override
    public ImmutableMap<GlobalId, DBWikiVersion> getCurrentDBWikiVersionByParentId(Set<? extends GlobalId> entityId) {
        final ImmutableMap<GlobalId, DBWikiEditor> wikiEditors = getDBWikiEditorByParentIds(entityId);
        final ImmutableSet<WikiEditorId> wikis = FluentIterable.from(wikiEditors.values()).transform(Identifiables.toId()).toSet();
        final ImmutableMap<WikiEditorId, DBWikiVersion> versions = getCurrentWikiVersions(wikis);
        final Map<GlobalId, DBWikiVersion> transformed = Maps.transformValues(wikiEditors, new NullPermeableFunction<DBWikiEditor, DBWikiVersion>() {
            @Override
            protected DBWikiVersion applySafe(DBWikiEditor input) {
                return versions.get(input.getId());
            }
        });
        final Map<GlobalId, DBWikiVersion> nonnull = Maps.filterValues(transformed, Predicates.<DBWikiVersion> notNull());
        return ImmutableMap.copyOf(nonnull);
    }

}
