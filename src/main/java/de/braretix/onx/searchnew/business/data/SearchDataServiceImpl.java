/*
 * Turns a batch of searchable ids into Solr input documents, one per id whose item is found and
 * passes the indexable filter. Each requested index type is mapped to a set of field loaders. The
 * items and their root parents are fetched through the authorization context. Every loader then
 * registers the ids it will need in a shared SearchPreloadedDataIdCollector. SearchPreloadedData
 * turns those collected ids into bulk backend lookups in its constructor, and only after that does
 * each loader write its fields into the document. Collection must finish before
 * SearchPreloadedData is built, because the checked maps reject reads for keys that were never
 * collected.
 */
package de.braretix.onx.searchnew.business.data;

import static com.google.common.base.Predicates.in;
import static com.google.common.base.Predicates.notNull;
import static com.google.common.collect.FluentIterable.from;
import static com.google.common.collect.Maps.transformValues;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.util.Maps2;
import de.braretix.onx.common.shared.util.Optionals;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributeTreeValues;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.onx.searchnew.business.SearchDataService;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.impl.AttachmentCreatorService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.permission.client.rest.PermissionRequestConnector;
import de.braretix.polls.model.pollid.item.PollItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that needs every field-injected collaborator below. SearchPreloadedData and
 * SearchPreloadedDataIdCollector are inner classes and read these services directly from the
 * enclosing instance.
 */
@Service
public class SearchDataServiceImpl implements SearchDataService {

    /**
     * Actions whose needed roles are requested for every root parent that is an entity. The
     * resulting roles feed the person lookup for item-dependent roles.
     */
    static final ImmutableSet<Action> ENTITY_NEEDED_ROLES_ACTIONS = ImmutableSet.of(
            StaticEntityAction.ENTITY_READ_DETAILS);
    /**
     * Action whose needed roles are requested for every current published multi-wiki section found
     * during preloading.
     */
    static final ImmutableSet<StaticAction> MULTI_WIKI_SECTION_NEEDED_ROLES_ACTIONS = ImmutableSet.of(
            StaticAction.MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK);

    /**
     * Full loader set, returned for SearchIndexType ALL by visitAll. Listing order does not decide
     * the order fields are written, because load copies each id's loaders into a HashSet before
     * running them.
     */
    private static final ImmutableSet<SolrDataLoader> SOLR_DATA_LOADERS = ImmutableSet.of(
            SubscriberLoader.INSTANCE,

            InheritMembersLoader.INSTANCE,
            InheritAdminsLoader.INSTANCE,

            DirectMemberLoader.INSTANCE,
            DirectAdminsLoader.INSTANCE,

            CommentsLoader.INSTANCE,

            AllParentEntitiesLoader.INSTANCE,
            DirectParentEntitiesLoader.INSTANCE,
            PathLoader.INSTANCE,

            ExpirationDateLoader.INSTANCE,
            VisibilitiesLoader.INSTANCE,

            MultiWikiLoader.INSTANCE,

            ContentLoader.INSTANCE,
            DescriptionLoader.INSTANCE,
            TypeLoader.INSTANCE,
            JustAppIdLoader.INSTANCE,
            NameLoader.INSTANCE,
            NameSortLoader.INSTANCE,
            TagsLoader.INSTANCE,
            PublicationDateLoader.INSTANCE,
            ModifyDateLoader.INSTANCE,
            EntityFacetAssigneeLoader.INSTANCE,
            EntityFacetStatusLoader.INSTANCE,
            DynamicEntityAttributesLoader.INSTANCE,
            EndDateLoader.INSTANCE,
            StartDateLoader.INSTANCE,
            LocationLoader.INSTANCE,
            AuthorLoader.INSTANCE,
            AttachmentUrlsLoader.INSTANCE,

            RolesLoader.INSTANCE,
            RolesNotHiddenLoader.INSTANCE,
            DynamicProfileAttributesLoader.INSTANCE,
            BirthdayLoader.INSTANCE,
            BlockedLoader.INSTANCE,
            ChatUserLoader.INSTANCE,
            FirstnameLoader.INSTANCE,
            LastnameLoader.INSTANCE);
    /**
     * Used only to log a loader that throws while filling a field, so one failing field does not
     * abort the document or the batch.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SearchDataServiceImpl.class);
    @Autowired
    private ConfigFileService _configFileService;
    @Autowired
    private EntityService _entityService;
    @Autowired
    private RolesSearchService _rolesSearchService;
    @Autowired
    private EntityMemberService _entityMemberService;
    @Autowired
    private LikeReadDataService _likeReadDataService;
    @Autowired
    private EntityConfigService _entityConfigService;
    @Autowired
    private MultiWikiService _multiWikiService;
    @Autowired
    private PersonReadDataService _personReadDataService;
    @Autowired
    private LanguageService _languageService;
    @Autowired
    private CommentsService _commentsService;
    @Autowired
    private WikiEditorService _wikiEditorService;
    @Autowired
    private I18nService _i18nService;
    @Autowired
    private I18nextService _i18nextService;
    @Autowired
    private InternalLinkService _internalLinkService;
    @Autowired
	private EntityChildrenService _entityChildrenService;
    @Autowired
	private EntityVersionService _entityVersionService;
    @Autowired
    private AttachmentCreatorService _attachmentCreatorService;
    @Autowired
    private WorkstreamDataService _workstreamDataService;
    /**
     * Read by isIndexPath and by ItemsWithPathEntityParentsNameMultimap, which skips the
     * parent-name lookup entirely while path indexing is off.
     */
    @Autowired
    private Settings _settings;
    @Autowired
    private ProfileReadDataService _profileReadDataService;
    @Autowired
    private ProfileService _profileService;
    @Autowired
    private ProfileAttributeTranslationService _profileAttributeTranslationService;
    @Autowired
    private PersonRoleService _personRoleService;
    /**
     * Constructor-injected, unlike the other collaborators. Used only by
     * SearchPreloadedData.loadProfileVisibilities to fetch visibility roles for profile ids.
     */
    private final PermissionRequestConnector _permissionRequestConnector;

    @Autowired
    public SearchDataServiceImpl(final PermissionRequestConnector permissionRequestConnector) {
        _permissionRequestConnector = permissionRequestConnector;
    }

    /**
     * Documents are produced only for ids whose item the authorization context returns and
     * IndexableItemPredicate accepts; every other id is missing from the result instead of mapping
     * to an empty document. Loader failures are logged per field, and the document is still
     * returned with whatever the other loaders wrote. Failures while bulk preloading (inside
     * SearchPreloadedData) are not caught here and fail the whole call.
     */
    @Override
    public ImmutableMap<SearchableId, JucoSolrInputDocument> load(final Multimap<? extends SearchableId, SearchIndexType> ids,
                                                                  final PersonIndependentAuthorizationContext authCtx) {
        // A set multimap, so a loader requested by several index types of the same id is kept
        // once. For example, an id with VISIBILITIES and PARENTS gets VisibilitiesLoader once plus
        // the four parent loaders, five in total.
        final ImmutableSetMultimap.Builder<SearchableId, SolrDataLoader> loadOperationsBuilder = ImmutableSetMultimap.builder();
        for (Entry<? extends SearchableId, SearchIndexType> entry : ids.entries()) {
            loadOperationsBuilder.putAll(entry.getKey(), entry.getValue().accept(SolrDataLoaderForIndexTypeVisitor.INSTANCE));
        }
        // Ids that are not full-indexable always get TypeLoader and JustAppIdLoader, even when
        // none of their index types asked for them, so their atomic documents still carry those
        // fields.
        for (SearchableId id : ids.keySet()) {
            if (!IsFullIndexable.isFullIndexable(id)) {
                loadOperationsBuilder.putAll(id, TypeLoader.INSTANCE, JustAppIdLoader.INSTANCE);
            }
        }
        final ImmutableSetMultimap<SearchableId, SolrDataLoader> loadOperations = loadOperationsBuilder.build();


        final SearchPreloadedDataIdCollector idsCollector = new SearchPreloadedDataIdCollector();
        // A lazy view; the conversion runs only when the authorization context iterates it.
        final FluentIterable<ItemId> itemIds = from(ids.keySet()).transform(SearchableId::toItemId);
        final ImmutableMap<ItemId, ? extends Item<?>> items = authCtx.getItemsByIds(itemIds);
        // Copied into an ImmutableMap so the filter runs once instead of on every later lookup
        // through the view.
        final ImmutableMap<ItemId, Item<?>> filteredItems = ImmutableMap.copyOf(Maps.filterValues(items, IndexableItemPredicate.INSTANCE));
        // Root parents are resolved only for items that passed the filter, so nothing is fetched
        // for ids that will be skipped.
        final ImmutableMap<ItemId, Item<?>> rootParents = loadRootParents(filteredItems.keySet(), authCtx);

        // Inverting groups the ids by loader, so each loader's collectIds runs once with all the
        // ids it serves, rather than once per id. This must finish before SearchPreloadedData is
        // created, because its constructor builds the collector's sets into the key sets of the
        // checked maps.
        loadOperations.inverse().asMap().forEach((loadOperation, idsForOperation) -> {
            loadOperation.collectIds(idsCollector, new ItemsAndRootParents(idsForOperation, filteredItems, rootParents));
        });

        final ImmutableMap.Builder<SearchableId, JucoSolrInputDocument> result = ImmutableMap.builder();

        // All bulk backend reads happen inside this constructor. After it returns, loaders only
        // read from in-memory maps.
        final SearchPreloadedData preloaded = new SearchPreloadedData(filteredItems, rootParents, idsCollector, authCtx);

        // asMap groups all index types of one id, so each id gets exactly one document even when
        // several types were requested.
        ids.asMap().forEach((id, searchIndexTypes) -> {
            final Item<?> item = filteredItems.get(id.toItemId());
            // A null item means the id was not returned or was filtered as not indexable; the id
            // is skipped and gets no result entry.
            if (item != null) {
                // The HashSet gives no defined order, so a loader must not depend on another
                // loader having written its field first.
                final Set<SolrDataLoader> loadOps = new HashSet<>(loadOperations.get(id));

                // Full or atomic depending on whether ALL was requested and the id is
                // full-indexable; see createSolrInputDocument.
                final JucoSolrInputDocument document = createSolrInputDocument(id, searchIndexTypes);

                // Items with no resolved path, which are absent from _rootParentsByChildId, act as
                // their own root parent. This way loaders always receive a non-null root.
                final Item<?> rootParent = MoreObjects.firstNonNull(preloaded._rootParentsByChildId.get(item.getId()), item);
                for (SolrDataLoader loader : loadOps) {
                    // Only RuntimeException is caught. The failing field is left unset and the
                    // loop continues with the remaining loaders for this item.
                    try {
                        loader.set(preloaded, item, rootParent, document);
                    } catch (RuntimeException e) {
                        LOG.error("unable to set field " + loader.getClass() + " for item " + item.getId(), e);
                    }
                }
                result.put(id, document);
            }
        });

        return result.build();
    }

    /**
     * Builds one GlobalId-to-Action multimap and sends it in a single authorization call. Root
     * parents that are entities contribute ENTITY_READ_DETAILS, and every multi-wiki section id
     * contributes its read action. Keys come from rootParent.getId(), so several children sharing
     * one root collapse into a single entry in the set multimap. The result maps each item id to
     * the roles needed per action.
     */
    @Nonnull
    @ParametersAreNonnullByDefault
    private static ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> loadNeededRolesForActions(
            final Map<ItemId, Item<?>> rootParents,
            final Set<MultiWikiVersionSectionId> sectionIds,
            final PersonIndependentAuthorizationContext authorizationContext) {
        final ImmutableSetMultimap.Builder<GlobalId, Action> neededRolesParams = ImmutableSetMultimap.builder();

        for (final Item<?> rootParent : rootParents.values()) {
            // The visitor is used only for its side effect on neededRolesParams; its return value
            // is ignored, and returning this just satisfies the generic type.
            rootParent.accept(new ItemVisitor.DefaultItemVisitor<Object>() {
                @Override
                protected Object visitDefault(final Item<?> item) {
                    return this;
                }

                @Override
                public Object visit(final EntityItem item) {
                    neededRolesParams.putAll(item.getId(), ENTITY_NEEDED_ROLES_ACTIONS);
                    return this;
                }

                // Polls and news posts as root parents also add no actions, the same as the
                // default.
                @Override
                public Object visit(final PollItem pollItem) {
                    return this;
                }

                @Override
                public Object visit(NewsPostItem newsPostItem) {
                    return this;
                }
            });
        }
        // Sections are keyed by their own id rather than by their entity, so their roles can be
        // read separately from the entity's roles.
        for (final MultiWikiVersionSectionId sectionId : sectionIds) {
            neededRolesParams.putAll(sectionId, MULTI_WIKI_SECTION_NEEDED_ROLES_ACTIONS);
        }

        return authorizationContext.neededRolesForActions(neededRolesParams.build());
    }

    /**
     * Fetches the item path of every id in one call and keeps the last element of each path as
     * that id's root parent. Ids with no path, or an empty one, map to null and are removed by the
     * notNull filter, so the result can hold fewer keys than ids. For example, a path of [folder,
     * space] for item X yields X -> space.
     */
    @Nonnull
    private static ImmutableMap<ItemId, Item<?>> loadRootParents(@Nonnull final Set<? extends ItemId> ids,
                                                                 @Nonnull final PersonIndependentAuthorizationContext authorizationContext) {
        final ImmutableListMultimap<ItemId, Item<?>> allParents = authorizationContext.getItemPathForIds(ids);

        final ImmutableMap<ItemId, Collection<Item<?>>> parentsByChildId = allParents.asMap();

        // Copied into an ImmutableMap so the transform and filter are evaluated once, not on every
        // lookup.
        return ImmutableMap.copyOf(Maps.filterValues(transformValues(parentsByChildId, new Function<Collection<Item<?>>, Item<?>>() {
            @Override
            public Item<?> apply(@Nullable Collection<Item<?>> input) {
                return CollectionUtils.isEmpty(input) ? null : Iterables.getLast(input);
            }
        }), notNull()));
    }

    /**
     * Read-only map whose key set is fixed at construction. It loads eagerly for exactly those
     * keys and rejects reads for any other key. A key that was collected but has no loaded value
     * gets absent(key). An uncollected non-null key throws IllegalArgumentException, which
     * surfaces a loader that reads data without first registering its id in collectIds. Because
     * load runs inside this constructor, subclasses must not rely on their own fields there. The
     * inner subclasses instead read SearchPreloadedData and service fields, which must already be
     * assigned when the map is created.
     */
    abstract static class AbstractCheckedMap<K, V> {
        protected final Map<K, ? extends V> _map;
        final ImmutableSet<K> _keys;

        private AbstractCheckedMap(@Nonnull final ImmutableSet<K> keys) {
            _keys = keys;
            // An empty key set skips the backend call entirely and yields an empty map.
            _map = keys.isEmpty() ? ImmutableMap.of() : load(keys);
        }

        /**
         * Must return values for a subset of keys; missing keys are answered by absent.
         */
        @Nonnull
        protected abstract Map<K, ? extends V> load(@Nonnull ImmutableSet<K> keys);

        @Nonnull
        public final V get(@Nullable final K key) {
            // A non-null value means the key was loaded with data. Any other case falls through to
            // the key checks below.
            final V result = _map.get(key);
            if (result != null) {
                return result;
            }
            // A null key or a collected key without data reaches absent. For example, a collected
            // entity with no members returns the empty default rather than throwing.
            if (!_keys.contains(key) && key != null) {
                throw new IllegalArgumentException("you try to access a map with a key (" + key
                        + "), which was not used to load the map!");
            }
            return absent(key);
        }

        /**
         * Default returned for collected keys with no data, so get never returns null.
         */
        @Nonnull
        protected abstract V absent(@Nullable K key);
    }

    /**
     * Single-valued checked map whose values are exposed as Optional. Keys without data give
     * Optional.absent() instead of null.
     */
    abstract static class CheckedMap<K, V> extends AbstractCheckedMap<K, Optional<V>> {
        public CheckedMap(@Nonnull final ImmutableSet<K> keys) {
            super(keys);
        }

        @Override
        protected Map<K, Optional<V>> load(final ImmutableSet<K> keys) {
            // transformValues is a lazy view, so the wrapping into Optional happens on each
            // lookup, not once at load.
            return transformValues(loadMap(keys), Optionals.fromNullableFunction());
        }

        /**
         * Subclasses return the raw backend map; it may omit keys that have no data.
         */
        @Nonnull
        protected abstract Map<K, ? extends V> loadMap(@Nonnull ImmutableSet<K> keys);

        @Override
        protected Optional<V> absent(@Nullable final K key) {
            return Optional.absent();
        }

        /**
         * Adapts this map to a Guava Function that returns null for absent values. It still throws
         * for keys that were never collected, because it goes through get.
         */
        @Nonnull
        public Function<K, V> forMap() {
            return new NullPermeableFunction<K, V>() {
                @Override
                protected V applySafe(final K input) {
                    return CheckedMap.this.get(input).orNull();
                }
            };
        }
    }

    /**
     * Multi-valued checked map. Each key maps to the collection of its loaded values, and
     * collected keys without data map to an empty set.
     */
    abstract static class CheckedMultimap<K, V> extends AbstractCheckedMap<K, Collection<V>> {
        public CheckedMultimap(@Nonnull final ImmutableSet<K> keys) {
            super(keys);
        }

        @Override
        protected Map<K, Collection<V>> load(
                final ImmutableSet<K> keys) {
            // asMap omits keys with no values, so those keys reach absent and get an empty set.
            return loadMultimap(keys).asMap();
        }

        @Nonnull
        protected abstract Multimap<K, V> loadMultimap(@Nonnull ImmutableSet<K> keys);

        @Override
        protected Collection<V> absent(@Nullable final K key) {
            return ImmutableSet.of();
        }

        /**
         * Flattens the values of every loaded key into one iterable, with duplicates across keys
         * kept. The constructor uses it to collect all section ids for the role lookup.
         */
        @Nonnull
        public FluentIterable<V> values() {
            return from(_map.values()).transformAndConcat(Functions.<Iterable<V>> identity());
        }
    }

    /**
     * Everything the loaders read, built once per load call. All maps are populated in the
     * constructor from the ids gathered by SearchPreloadedDataIdCollector, so creating it performs
     * all backend I/O for the batch.
     */
    @ParametersAreNonnullByDefault
    class SearchPreloadedData {
        final CheckedMultimap<EntityId, PersonId> _inheritedAdmins;
        final CheckedMultimap<EntityId, PersonId> _inheritedMembers;
        final CheckedMultimap<EntityId, EntityMemberWithPerson> _entityMemberships;

        final CheckedMultimap<EntityId, MultiWikiVersionSection> _currentPublishedSections;

        /**
         * Keyed by child item id. Holds only children whose path was resolved; load falls back to
         * the item itself for the rest.
         */
        final ImmutableMap<ItemId, Item<?>> _rootParentsByChildId;

        /**
         * Keyed by root parent entity ids and multi-wiki section ids; other item kinds have no
         * entry.
         */
        final ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> _neededRolesForActions;

        final CheckedMultimap<ItemId, PersonId> _directSubscribers;

        final CheckedMap<GlobalId, DBWikiEditor> _visibleWikiEditors;
        final ImmutableMap<WikiEditorId, DBWikiVersion> _visibleWikiVersions;
        final CheckedMultimap<EntityId, EntityId> _allEntityParents;
		final CheckedMultimap<EntityId, String> _itemsWithPathEntityParents;
		final CheckedMultimap<PersonId, EntityId> _personMemberships;
		final CheckedMap<EntityId, EntityVersion> _entityVersions;

        /**
         * For each role, the persons who hold it on each item, computed from all roles in
         * _neededRolesForActions.
         */
        final ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> _personIdsForItemDependantRoles;
        final CheckedMultimap<ItemId, DBComment> _allComments;
        final CommentVisitor _commentVisitor;
        /**
         * The filtered items of the batch, keyed by item id. Several checked maps and loaders
         * below read it during construction.
         */
        final ImmutableMap<?, ? extends Item<?>> _items;
        final CheckedMap<PersonId, DBPerson> _additionalPersons;
        final CheckedMultimap<WorkstreamMessageId, Attachment> _attachments;
        final CheckedMap<PersonId, ImmutableSetMultimap<String, String>> _dynamicProfileAttributes;
        final CheckedMultimap<PersonId, PersonRole> _personRoles;
        /**
         * Visibility roles keyed by the string form of each loaded profile id.
         */
        final ImmutableSetMultimap<String, de.braretix.permission.client.model.Role> _personVisibilities;
        /**
         * The keys (no item, person, CONNECT_USE) of the loaded profile persons that may use the
         * chat.
         */
        final ImmutableSet<AuthorizationKey<Item<?>, Action>> _chatUsersAuthKeys;

        /**
         * Assignment order matters. _items and the root parents are set first, because later maps
         * and helpers read them while loading. The current published sections are loaded before
         * the needed roles, because the roles request includes their section ids. Person
         * memberships are loaded before the entity-parents map, because their entity ids are added
         * to its keys.
         */
        SearchPreloadedData(final ImmutableMap<?, ? extends Item<?>> items,
                            final ImmutableMap<ItemId, Item<?>> rootParentsByChildId,
                            final SearchPreloadedDataIdCollector collectedIds,
                            final PersonIndependentAuthorizationContext authorizationContext) {
            // Created with a reference to this object while most fields are still unassigned.
            _commentVisitor = new CommentVisitor(this);
            _items = items;
            _rootParentsByChildId = rootParentsByChildId;
            _inheritedAdmins = new CheckedMultimap<EntityId, PersonId>(collectedIds._inheritedAdminsEntityIds.build()) {
                @Override
                protected Multimap<EntityId, PersonId> loadMultimap(final ImmutableSet<EntityId> keys) {
                    return _entityMemberService.getInheritedMembers(InheritsRole.INHERIT_ADMINS, keys);
                }
            };
            _inheritedMembers = new CheckedMultimap<EntityId, PersonId>(collectedIds._inheritedMembersEntityIds.build()) {
                @Override
                protected Multimap<EntityId, PersonId> loadMultimap(final ImmutableSet<EntityId> keys) {
                    return _entityMemberService.getInheritedMembers(InheritsRole.INHERIT_MEMBERS, keys);
                }
            };

            _entityMemberships = new CheckedMultimap<EntityId, EntityMemberWithPerson>(
                    collectedIds._entityMemberShipsEntityIds.build()) {
                @Override
                protected Multimap<EntityId, EntityMemberWithPerson> loadMultimap(final ImmutableSet<EntityId> keys) {
                    return _entityMemberService.getEntityMembersByEntityIds(keys);
                }
            };

            // Must be built before _neededRolesForActions, whose request includes every loaded
            // section id.
            _currentPublishedSections = new MultiWikiCurrentPublishedSectionsCheckedMap(collectedIds);

            _additionalPersons = new AdditionalPersonsMap(collectedIds._additionalPersons.build());

            // Section ids are taken from all loaded sections of all collected entities, so one
            // authorization call covers both entities and sections.
            _neededRolesForActions = loadNeededRolesForActions(_rootParentsByChildId,
                    _currentPublishedSections.values().transform(Identifiables.<MultiWikiVersionSectionId> toId()).toSet(), authorizationContext);

            // Depends on _neededRolesForActions, which must already be assigned at this point.
            _personIdsForItemDependantRoles = loadPersonIdsForItemDependantRoles(_neededRolesForActions);

            _entityVersions = new CheckedMap<EntityId, EntityVersion>(collectedIds._entityVersions.build()) {
                @Override
                protected Map<EntityId, ? extends EntityVersion> loadMap(final ImmutableSet<EntityId> keys) {
                    return _entityVersionService.getNewestVersionsWithStatus(keys, _entityConfigService.getPublishedEntityStatus());
                }
            };

            _directSubscribers = new CheckedMultimap<ItemId, PersonId>(collectedIds._directSubscribersItemIds.build()) {
                @Override
                protected Multimap<ItemId, PersonId> loadMultimap(final ImmutableSet<ItemId> keys) {
                    // Keeps only subscriptions whose state is in SUBSCRIBED_SET, then groups them
                    // by item id.
                    final ImmutableListMultimap<ItemId, SubscriptionModel> directSubscriptions =
                            from(_likeReadDataService.getSubscribers(keys))
                                    .filter(Predicates.compose(in(SubscriptionState.SUBSCRIBED_SET),
                                            SubscriptionModel.GET_STATE))
                                    .index(SubscriptionModel.GET_ITEM_ID);
                    // Converted to subscriber ids in a set multimap, so a person appearing twice
                    // for one item is counted once.
                    return ImmutableSetMultimap.copyOf(Multimaps.transformValues(directSubscriptions, SubscriptionModel.GET_SUBSCRIBER_ID));
                }
            };
            _personVisibilities = loadProfileVisibilities();
            // Reads _items as well.
            _chatUsersAuthKeys = loadChatUsersAuthKeys(authorizationContext);

            _visibleWikiEditors = new WikiEditorCheckedMap(collectedIds);
            // Reads the raw loaded map, so only collected entities that have a visible editor
            // contribute. Absent editors and editors without an id are dropped before the single
            // version lookup.
            _visibleWikiVersions = _wikiEditorService.getCurrentWikiVersions(from(_visibleWikiEditors._map.values())
                    .transform(Optionals.<DBWikiEditor> orNullFunction())
                    .transform(Identifiables.<WikiEditorId> toId())
                    .filter(notNull())
                    .toSet());

            _personMemberships = new PersonMembershipsMultimap(collectedIds._personMembershipPersonIds.build());

            // The entity-parents map is keyed by the collected root entities plus every entity a
            // collected person belongs to. This lets loaders look up the parents of those
            // membership entities without registering them separately.
            final ImmutableSet<EntityId> entityParentsAndPersonMemberships = from(collectedIds._allEntityParentsRootEntities.build())
              .append(_personMemberships.values())
              .toSet();
		_allEntityParents = new AllEntityParentsMultimap(entityParentsAndPersonMemberships);

			_itemsWithPathEntityParents = new ItemsWithPathEntityParentsNameMultimap(collectedIds._itemsWithPathRootEntities.build());

            _allComments = new AllCommentsMap(collectedIds._allCommentsParentIdsItemIds.build());

            _attachments = new AttachmentsMultimap(collectedIds._attachmentWorkstreamMessageIds.build());

            _dynamicProfileAttributes = new ProfileAttributesMap(collectedIds._dynamicProfileAttributes.build());

            _personRoles = new PersonRolesMultimap(collectedIds._personRolesPersonIds.build());
        }

        /**
         * Collects the ids of all profile items in the batch and fetches their visibility roles in
         * one connector call, keyed by the id's string form. The call is made even when the batch
         * holds no profiles.
         */
        private ImmutableSetMultimap<String, de.braretix.permission.client.model.Role> loadProfileVisibilities() {
            final ImmutableSet<ProfileId> profileIds = _items.values().stream()
                    .filter(item -> item instanceof ProfileItem)
                    .map(profile -> ((ProfileItem) profile).getId())
                    .collect(ImmutableSet.toImmutableSet());

            return _permissionRequestConnector.visibility(profileIds.stream()
                    .map(ItemId::asString)
                    .collect(ImmutableSet.toImmutableSet()));
        }

        /**
         * Asks the authorization context once for all loaded profile persons whether they may use
         * the chat; only the allowed keys come back.
         */
        @Nonnull
        private ImmutableSet<AuthorizationKey<Item<?>, Action>> loadChatUsersAuthKeys(
                final PersonIndependentAuthorizationContext authorizationContext) {
            // One key per profile item, with no item, the profile's person and CONNECT_USE. The
            // immutable set removes duplicate keys.
            final Set<AuthorizationKey<Item<?>, Action>> keys = _items.values().stream()
                    .filter(item -> item instanceof ProfileItem)
                    .map(profile -> new AuthorizationKey<Item<?>, Action>(null, ((ProfileItem) profile).getPerson(),
                            StaticAction.CONNECT_USE))
                    .collect(ImmutableSet.toImmutableSet());
            // Skips the authorization call when the batch holds no profiles.
            if (keys.isEmpty()) {
                return ImmutableSet.of();
            }
            return authorizationContext.may(keys);
        }

        @Nonnull
        EntityConfigService getEntityConfigService() {
            return _entityConfigService;
        }

		/**
		 * Reflects the current setting on each call, not a value captured when this object was
		 * built.
		 */
		boolean isIndexPath() {
			return _settings.isIndexPathEnabled();
		}

		/**
		 * Merges the roles needed for every action of an item into one ItemId-to-Role multimap and
		 * resolves them in a single service call. For example, entity E whose read action needs
		 * roles r1 and r2 becomes E -> {r1, r2}.
		 */
		@Nonnull
        private ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> loadPersonIdsForItemDependantRoles(
          final ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> neededRolesForActions) {
            final ImmutableSetMultimap.Builder<ItemId, Role> roles = ImmutableSetMultimap.builder();
            for (final Entry<ItemId, ImmutableSetMultimap<Action, Role>> entry : neededRolesForActions.entrySet()) {
                roles.putAll(entry.getKey(), entry.getValue().values());
            }
            return _rolesSearchService.getPersonIdsForItemDependantRoles(roles.build());
        }

        /**
         * Gathers, across the given roles, every person holding one of them on itemId, and returns
         * their numeric ids deduplicated. Roles not in the preloaded map count as empty instead of
         * failing. For example, roles {A, B} with A: X -> {p1, p2} and B: X -> {p2} give the long
         * ids of p1 and p2.
         */
        @Nonnull
        ImmutableSet<Long> getPersonLongIdsForItemDependantRoles(final GlobalId itemId,
                                                                 final ImmutableSet<StaticRole> itemDependantRoles) {
            return from(itemDependantRoles)
                    .transform(Functions.forMap(_personIdsForItemDependantRoles, ImmutableSetMultimap.<ItemId, PersonId> of()))
                    .transformAndConcat(new NullPermeableFunction<ImmutableSetMultimap<ItemId, PersonId>, ImmutableSet<PersonId>>() {
                        @Override
                        protected ImmutableSet<PersonId> applySafe(final ImmutableSetMultimap<ItemId, PersonId> input) {
                            return input.get(itemId);
                        }
                    })
                    .transform(LongId.TO_LONG)
                    .toSet();
        }

        @ParametersAreNonnullByDefault
        private final class PersonRolesMultimap extends CheckedMultimap<PersonId, PersonRole> {
            private PersonRolesMultimap(final ImmutableSet<PersonId> keys) {
                super(keys);
            }

            @Override
            protected Multimap<PersonId, PersonRole> loadMultimap(final ImmutableSet<PersonId> keys) {
                return _personRoleService.getPersonRoles(keys);
            }
        }

        @ParametersAreNonnullByDefault
        private final class ProfileAttributesMap extends CheckedMap<PersonId, ImmutableSetMultimap<String, String>> {
            private ProfileAttributesMap(final ImmutableSet<PersonId> keys) {
                super(keys);
            }

            /**
             * Performs one translations fetch, one fetch of visible attribute configurations
             * (checked with the everything-allowed context), and one fetch of the attributes for
             * those profiles. It then builds one entry per requested person.
             */
            @Override
            protected Map<PersonId, ImmutableSetMultimap<String, String>> loadMap(final ImmutableSet<PersonId> personIds) {
                final ImmutableSetMultimap<String, String> translations = _profileAttributeTranslationService.getAllProfileAttributeTranslations();
                final Set<ProfileId> profileIds = from(personIds).transform(PersonId.AS_PROFILE_ID).toSet();
                final ImmutableMap<ProfileId, ProfileAttributesConfiguration> visibleAttributesConfigurations = _profileService
                        .getVisibleAttributesConfigurations(profileIds, EverythingAllowedAuthorizationCheckContext.INSTANCE);
                final ImmutableMap<ProfileId, ProfileAttributes> profileAttributes = _profileReadDataService
                        .getProfileAttributesByProfileId(visibleAttributesConfigurations);

                final ImmutableMap.Builder<PersonId, ImmutableSetMultimap<String, String>> builder = ImmutableMap.builder();

                for (final PersonId id : personIds) {
                    final ProfileId pid = id.asProfileId();
                    builder.put(
                      id,
                      filterSearchableAttributes(profileAttributes.get(pid), visibleAttributesConfigurations.get(pid), translations));
                }

                return builder.build();
            }

            /**
             * Flattens sections into blocks and blocks into attributes, skipping null sections and
             * blocks. Each attribute is checked against its configuration. Searchable attributes
             * go under profile_dynamic_<name> with translated values, and facetable ones go under
             * profile_facet_dynamic_<name> with raw values. For example, a SELECT attribute
             * "skills" with value v1 and translations v1 -> {Eins, One} gives
             * profile_dynamic_skills -> {Eins, One} and profile_facet_dynamic_skills -> {v1}.
             */
            @Nonnull
            private ImmutableSetMultimap<String, String> filterSearchableAttributes(final ProfileAttributes attributes,
                                                                                    final ProfileAttributesConfiguration attributesConfiguration,
                                                                                    final ImmutableSetMultimap<String, String> translations) {
                final FluentIterable<ProfileAttribute> allAttributes = from(attributes.getSections()).filter(notNull())
                        .transformAndConcat(ProfileSection.ATTRIBUTE_BLOCKS).filter(notNull())
                        .transformAndConcat(ProfileAttributeBlock.ATTRIBUTES);

                // A set multimap, so repeated values or translations under one field name are
                // stored once.
                final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
                for (final ProfileAttribute attribute : allAttributes) {
                    final ProfileAttributeConfiguration attributeConfig = attributesConfiguration.getAttributeByName(attribute.getName());

                    if (ProfileAttributeSearchType.isSearchable(attributeConfig)) {
                        result.putAll("profile_dynamic_" + attribute.getName(),
                          from(attribute.getValues()).filter(notNull()).transformAndConcat(getTranslationFor(attributeConfig, translations)));
                    }

                    if (ProfileAttributeSearchType.isFacetable(attributeConfig)) {
                        result.putAll("profile_facet_dynamic_" + attribute.getName(),
                          from(attribute.getValues()).filter(notNull()).transformAndConcat(getFacetsFor(attributeConfig)));
                    }
                }
                return result.build();
            }

            /**
             * Text-like types index the stored value as it is. SELECT and CHECKRADIO replace each
             * value with all its translations, or nothing if it has none. TREE_SELECT resolves the
             * value as a tree path and indexes the translations of every value along that path, or
             * nothing for an unknown path. Any other type throws UnsupportedOperationException.
             * That is raised while SearchPreloadedData is being built, outside the per-loader
             * catch in load, so it fails the whole batch.
             */
            @Nonnull
            private Function<String, Iterable<String>> getTranslationFor(final ProfileAttributeConfiguration configuration,
                                                                         final ImmutableSetMultimap<String, String> translations) {
                switch (configuration.getType()) {
                    case TEXT:
                    case TEXT_PHONE:
                    case TEXTAREA:
                    case MONTH_YEAR_PERIOD:
                        return new Function<String, Iterable<String>>() {
                            @Override
                            public Iterable<String> apply(final String input) {
                                final ImmutableSet.Builder<String> result = ImmutableSet.builder();
                                return input == null ? result.build() : result.add(input).build();
                            }
                        };
                    case SELECT:
                    case CHECKRADIO:
                        return new Function<String, Iterable<String>>() {
                            @Override
                            public Iterable<String> apply(final String input) {
                                return translations.get(input);
                            }
                        };
                    case TREE_SELECT:
                        return new Function<String, Iterable<String>>() {
                            @Override
                            public Iterable<String> apply(final String input) {
                                final ProfileAttributeTreeValues.ProfileAttributeTreeValue selectedValue = configuration.getTreeValues().getByPath(input);
                                return selectedValue != null ? from(selectedValue.getPathValues()).filter(notNull()).transformAndConcat(
                                  pathValue -> translations.get(pathValue)) : ImmutableSet.of();
                            }
                        };
                    default:
                        throw new UnsupportedOperationException("Unsupported Type : " + configuration.getType());
                }
            }

            /**
             * TREE_SELECT facets get the untranslated values along the selected path, or nothing
             * for an unknown path. Every other type gets the stored value itself, or nothing for
             * null.
             */
            @Nonnull
            private Function<String, Iterable<String>> getFacetsFor(final ProfileAttributeConfiguration configuration) {
                return ProfileAttributeType.TREE_SELECT.equals(configuration.getType()) ? new Function<String, Iterable<String>>() {
                    @Override
                    public Iterable<String> apply(final String input) {
                        final ProfileAttributeTreeValues.ProfileAttributeTreeValue selectedValue = configuration.getTreeValues().getByPath(input);
                        return selectedValue != null ? from(selectedValue.getPathValues()).filter(notNull()) : ImmutableSet.of();
                    }
                } : new Function<String, Iterable<String>>() {
                    @Override
                    public Iterable<String> apply(final String input) {
                        return input != null ? ImmutableSet.of(input) : ImmutableSet.of();
                    }
                };
            }
        }

        /**
         * Entities in which each collected person holds the visible-member role. These entity ids
         * are also added to the keys of _allEntityParents.
         */
        private final class PersonMembershipsMultimap extends CheckedMultimap<PersonId, EntityId> {
            private PersonMembershipsMultimap(
              @Nonnull ImmutableSet<PersonId> keys) {
                super(keys);
            }

            @Override
            protected Multimap<PersonId, EntityId> loadMultimap(final ImmutableSet<PersonId> keys) {
                return _entityMemberService.getEntityIdsByPersonIdAndMemberRoles(keys, EntityMemberRoles.VISIBLE_MEMBER);
            }
        }

        /**
         * All ancestor entities of each key, loaded in one call. Keys are the collected root
         * entities plus the person-membership entities.
         */
        private final class AllEntityParentsMultimap extends CheckedMultimap<EntityId, EntityId> {
            private AllEntityParentsMultimap(
              @Nonnull ImmutableSet<EntityId> keys) {
                super(keys);
            }

            @Override
            protected Multimap<EntityId, EntityId> loadMultimap(final ImmutableSet<EntityId> keys) {
                return _entityChildrenService.getAllEntityParents(keys);
            }
        }

		/**
		 * For each key entity, the names of all its ancestor entities. While path indexing is
		 * disabled, nothing is loaded and every key yields an empty set.
		 */
		private final class ItemsWithPathEntityParentsNameMultimap extends CheckedMultimap<EntityId, String> {
			private ItemsWithPathEntityParentsNameMultimap(
			  @Nonnull ImmutableSet<EntityId> keys) {
				super(keys);
			}

			@Override
			protected Multimap<EntityId, String> loadMultimap(final ImmutableSet<EntityId> keys) {
				if( !_settings.isIndexPathEnabled() )
				{
					return ImmutableSetMultimap.of();
				}
				else
				{
					// Ancestors of all keys are fetched together, then all their entities in one
					// lookup, so the names cost two backend calls in total.
					Multimap<EntityId, EntityId> allEntityParents = _entityChildrenService.getAllEntityParents(keys);

					ImmutableSet<EntityId> allEntityParentIds = ImmutableSet.copyOf(allEntityParents.values());
					Map<EntityId, DBEntity> allDBEntityParents = _entityService.getByIds(allEntityParentIds);

					// An ancestor whose entity is not found gets an empty name. Duplicate names
					// for one key, including several empty ones, collapse to one entry in the set
					// multimap.
					return ImmutableSetMultimap.copyOf(
					  Multimaps.transformValues(allEntityParents, parentId -> {
						  DBEntity entity = allDBEntityParents.get(parentId);

						  return entity != null ? entity.getName() : "";
					  })
					);
				}
			}
		}

        /**
         * Attachments of each collected workstream message. The attached item ids are fetched
         * first, then all attachments are built in one call with the everything-allowed English
         * context.
         */
        private final class AttachmentsMultimap extends CheckedMultimap<WorkstreamMessageId, Attachment> {
            private AttachmentsMultimap(
              @Nonnull ImmutableSet<WorkstreamMessageId> keys) {
                super(keys);
            }

            @Override
            protected Multimap<WorkstreamMessageId, Attachment> loadMultimap(final ImmutableSet<WorkstreamMessageId> keys) {
                final ImmutableListMultimap<WorkstreamMessageId, ItemId> attachmentIdsMap = _workstreamDataService.getAttachedItemIds(keys);

                final ImmutableMap<ItemId, Attachment> attachmentMap =
                        _attachmentCreatorService.loadAttachments(EverythingAllowedAuthorizationCheckContextWithLocale.EN,
                                attachmentIdsMap.values());

                // Attached ids with no built attachment map to null and are filtered out, so a
                // message keeps only the attachments that could be loaded.
                return Multimaps.filterValues(Multimaps.transformValues(attachmentIdsMap, Functions.forMap(attachmentMap, null)),
                        com.google.common.base.Predicates.notNull());
            }
        }

        /**
         * All comments under each collected parent item, loaded in one call.
         */
        private final class AllCommentsMap extends CheckedMultimap<ItemId, DBComment> {
            private AllCommentsMap(
              @Nonnull ImmutableSet<ItemId> keys) {
                super(keys);
            }

            @Override
            protected Multimap<ItemId, DBComment> loadMultimap(final ImmutableSet<ItemId> keys) {
                return _commentsService.getDBCommentsByParents(keys);
            }
        }

        /**
         * Persons loaded by id for the collected person ids; ids the service does not return read
         * as Optional.absent().
         */
        private final class AdditionalPersonsMap extends CheckedMap<PersonId, DBPerson> {
            private AdditionalPersonsMap(
              @Nonnull ImmutableSet<PersonId> keys) {
                super(keys);
            }

            @Override
            protected Map<PersonId, ? extends DBPerson> loadMap(final ImmutableSet<PersonId> keys) {
                return _personReadDataService.getPersonsByIds(keys);
            }
        }

        /**
         * Wiki editors of collected entities. An editor is loaded only when the entity is an
         * EntityItem in this batch and its WIKI_EDITOR component exists and is visible. Every
         * other collected key reads as absent.
         */
        private final class WikiEditorCheckedMap extends CheckedMap<GlobalId, DBWikiEditor> {
            private WikiEditorCheckedMap(
              @Nonnull SearchPreloadedDataIdCollector collectedIds) {
                super(collectedIds._visibleWikiEditorsMappedEntities.build());
            }

            @Override
            protected Map<GlobalId, ? extends DBWikiEditor> loadMap(final ImmutableSet<GlobalId> keys) {
                // Narrows the batch items to entity-id keys holding entity items; collected keys
                // of other id kinds never reach the component lookup.
                final Map<EntityId, EntityItem> entityItems = Maps2.filterValues(Maps2.filterKeys(_items, EntityId.class), EntityItem.class);

                // Copied into an ImmutableMap so the filtered view is not re-evaluated by the
                // component lookup and the predicate below.
                final ImmutableMap<EntityId, EntityItem> interesting = ImmutableMap.copyOf(Maps.filterKeys(entityItems, in(keys)));
                final Map<EntityId, DBEntity> entities = transformValues(interesting, EntityItem.TO_DBENTITY);
                final ImmutableTable<EntityId, ComponentType, DBEntityComponent> components = _entityService.getComponentsByEntities(entities);

                final ImmutableSet<EntityId> visibleWikiEditorEntityIds = from(interesting.keySet())
                        .filter(new Predicate<EntityId>() {
                            @Override
                            public boolean apply(@Nullable final EntityId input) {
                                final DBEntityComponent wikiEditorComponent = components.get(input, StaticComponentType.WIKI_EDITOR);
                                return wikiEditorComponent != null && wikiEditorComponent.isVisible();
                            }
                        })
                        .toSet();
                return _wikiEditorService.getDBWikiEditorByParentIds(visibleWikiEditorEntityIds);
            }
        }

        /**
         * Current published multi-wiki sections of collected entities. Only entities in this batch
         * whose MULTI_WIKI component exists and is visible are queried; other keys read as an
         * empty set.
         */
        private final class MultiWikiCurrentPublishedSectionsCheckedMap extends CheckedMultimap<EntityId, MultiWikiVersionSection> {
            private MultiWikiCurrentPublishedSectionsCheckedMap(
              @Nonnull SearchPreloadedDataIdCollector collectedIds) {
                super(collectedIds._currentPublishedSectionsEntityIds.build());
            }

            @Override
            protected Multimap<EntityId, MultiWikiVersionSection> loadMultimap(final ImmutableSet<EntityId> keys) {
                final ImmutableMap.Builder<EntityId, DBEntity> entityMap = ImmutableMap.builder();
                for (final EntityId entityId : keys) {
                    final Item<?> item = _items.get(entityId);

                    // Keys that are not in _items, or are not entities, get no components row, so
                    // the visibility filter below drops them.
                    if (item != null && item instanceof EntityItem) {
                        entityMap.put(entityId, ((EntityItem) item).getEntity());
                    }
                }

                final ImmutableTable<EntityId, ComponentType, DBEntityComponent> components =
                  _entityService.getComponentsByEntities(entityMap.build());

                final ImmutableSet<EntityId> entityIdsWithMultiWikiComponent =
                        from(keys).filter(new Predicate<EntityId>() {
                            @Override
                            public boolean apply(final EntityId input) {
                                final DBEntityComponent multiWikiEditorComponent =
                                  components.get(input, StaticComponentType.MULTI_WIKI);
                                return multiWikiEditorComponent != null && multiWikiEditorComponent.isVisible();
                            }
                        }).toSet();

                return _multiWikiService.getCurrentPublishedSections(entityIdsWithMultiWikiComponent);
            }
        }

        /**
         * Available language codes, read from the language service on each call.
         */
        @Nonnull
        ImmutableSet<String> getAvailableLanguageCodes() {
            return _languageService.getAvailableLanguageCode();
        }

        @Nonnull
        I18nService i18nService() {
            return _i18nService;
        }

        @Nonnull
        I18nextService i18nextService() {
            return _i18nextService;
        }

        @Nonnull
        InternalLinkService internalLinkService() {
            return _internalLinkService;
        }

        @Nonnull
        ImmutableSet<PersonRole> getHiddenPersonRoles() {
            // Hidden person roles from the current config file, read on each call.
            return _configFileService.getConfigFile().getHiddenPersonRoles();
        }
    }

    /**
     * Write side of the preload. Loaders add the ids they will read in collectIds, and
     * SearchPreloadedData builds each set once into the key set of the matching checked map. Set
     * builders deduplicate, so an id added by several loaders is loaded once. An id that is never
     * added here throws when a loader later reads it.
     */
    class SearchPreloadedDataIdCollector {
        final ImmutableSet.Builder<PersonId> _personRolesPersonIds = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityId> _entityVersions = ImmutableSet.builder();
        final ImmutableSet.Builder<ItemId> _allCommentsParentIdsItemIds = ImmutableSet.builder();
        final ImmutableSet.Builder<ItemId> _directSubscribersItemIds = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityId> _allEntityParentsRootEntities = ImmutableSet.builder();
        final ImmutableSet.Builder<PersonId> _personMembershipPersonIds = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityId> _entityMemberShipsEntityIds = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityId> _inheritedMembersEntityIds = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityId> _inheritedAdminsEntityIds = ImmutableSet.builder();
        final ImmutableSet.Builder<EntityId> _currentPublishedSectionsEntityIds = ImmutableSet.builder();
        final ImmutableSet.Builder<GlobalId> _visibleWikiEditorsMappedEntities = ImmutableSet.builder();
        final ImmutableSet.Builder<PersonId> _additionalPersons = ImmutableSet.builder();
        final ImmutableSet.Builder<WorkstreamMessageId> _attachmentWorkstreamMessageIds = ImmutableSet.builder();
        final ImmutableSet.Builder<PersonId> _dynamicProfileAttributes = ImmutableSet.builder();

        /**
         * Entities whose ancestor names are loaded by ItemsWithPathEntityParentsNameMultimap.
         */
        final ImmutableSet.Builder<EntityId> _itemsWithPathRootEntities = ImmutableSet.builder();

        @Nonnull
        EntityConfigService entityConfigService() {
            return _entityConfigService;
        }
    }

    /**
     * Maps each requested index type to the loaders that write its fields. load merges the results
     * for all types of an id into one set.
     */
    @VisibleForTesting
    enum SolrDataLoaderForIndexTypeVisitor implements SearchIndexType.Visitor<Iterable<SolrDataLoader>> {
        INSTANCE;
        /**
         * Shared first element of several loader lists. append returns a new iterable, so this
         * constant is never changed by the methods below.
         */
        private static final FluentIterable<SolrDataLoader> VISIBILITIES =
          FluentIterable.of(VisibilitiesLoader.INSTANCE);

        @Override
        public ImmutableSet<SolrDataLoader> visitAll() {
            return SOLR_DATA_LOADERS;
        }

        @Override
        public FluentIterable<SolrDataLoader> visitVisibilities() {
            return VISIBILITIES;
        }

        @Override
        public FluentIterable<SolrDataLoader> visitParents() {
            // Parent reindexing rewrites visibilities, both parent-entity fields and both
            // inherited member and admin lists, five loaders in total.
            return VISIBILITIES.append(DirectParentEntitiesLoader.INSTANCE, AllParentEntitiesLoader.INSTANCE, InheritMembersLoader.INSTANCE,
                    InheritAdminsLoader.INSTANCE);
        }

        @Override
        public FluentIterable<SolrDataLoader> visitEntitiesMembership() {
            return VISIBILITIES.append(DirectParentEntitiesLoader.INSTANCE, AllParentEntitiesLoader.INSTANCE, DirectMemberLoader.INSTANCE,
                    InheritMembersLoader.INSTANCE);
        }

        @Override
        public FluentIterable<SolrDataLoader> visitEntitiesAdmin() {
            // Builds on the membership list and adds the two admin loaders: VisibilitiesLoader,
            // DirectParent, AllParent, DirectMember, InheritMembers, DirectAdmins and
            // InheritAdmins, seven loaders.
            return visitEntitiesMembership().append(DirectAdminsLoader.INSTANCE, InheritAdminsLoader.INSTANCE);
        }

        @Override
        public Iterable<SolrDataLoader> visitComments() {
            // Comment reindexing also rewrites subscribers and the modify date, not just the
            // comments field.
            return ImmutableSet.of(CommentsLoader.INSTANCE, SubscriberLoader.INSTANCE, ModifyDateLoader.INSTANCE);
        }

        @Override
        public Iterable<SolrDataLoader> visitSubscribers() {
            return ImmutableSet.of(SubscriberLoader.INSTANCE);
        }

        @Override
        public Iterable<SolrDataLoader> visitExpiration() {
            // Expiration reindexing also rewrites visibilities.
            return VISIBILITIES.append(ExpirationDateLoader.INSTANCE);
        }

        @Override
        public Iterable<SolrDataLoader> visitModifyDate() {
            return ImmutableSet.of(ModifyDateLoader.INSTANCE);
        }

        @Override
        public Iterable<SolrDataLoader> visitPath() {
            return ImmutableSet.of(PathLoader.INSTANCE);
        }
    }

    /**
     * Only a request that includes ALL for a full-indexable id gets a full document. Every other
     * combination gets an atomic document. For example, a non-full-indexable id requested with ALL
     * still gets an atomic document, and load has already added TypeLoader and JustAppIdLoader for
     * it.
     */
    @Nonnull
    private JucoSolrInputDocument createSolrInputDocument(@Nonnull final SearchableId id,
                                                          @Nonnull final Collection<SearchIndexType> searchIndexTypes) {
        final boolean isFullIndexable = IsFullIndexable.isFullIndexable(id);
        if (searchIndexTypes.contains(SearchIndexType.ALL) && isFullIndexable) {
            return JucoSolrInputDocument.full(id);
        } else {
            return JucoSolrInputDocument.atomic(id);
        }
    }
}
