package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.business.EntityMemberCacheService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.DriveDocumentUpdatedEvent;
import de.braretix.onx.container.business.events.DriveDocumentsDeletedEvent;
import de.braretix.onx.container.business.events.EntityParticipantLimitIncreasedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionStatusUpdateEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.shared.model.DeleteEntityReferenceException;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.events.EntityParentUpdateEvent;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.EntityUpdateModifyDateEvent;
import de.braretix.onx.events.RawEditorVersionCreatedEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.events.ProfileChangedEvent;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.JucoOnlySearchResultVisitor;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.videolink.business.events.VideolinkCreatedEvent;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.toolbox.clock.Clock;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service(value = "entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService, EntityPrivacyMigrationService {

  private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);

  @Autowired
  private EntityDAO _entityDAO;

  @Autowired
  private Settings _settings;

  @Autowired
  private StorageServerHelper _storageServerHelper;

  @Autowired
  private PersonService _personService;

  @Autowired
  private EntityMemberService _entityMemberService;

  @Autowired
  private EntityMemberCacheService _entityMemberCacheService;

  @Autowired
  private JCEventBus _eventBus;

  @Autowired
  private EntityConfigService _entityConfig;

  @Autowired
  private UpdateEventHandler _updateHandler;

  @Autowired
  private EntityReadWriteDataService _entityDataService;

  @Autowired
  private EntityDynamicAttributeDAO _entityDynamicAttributeDao;

  @Autowired
  private DeletionService _deletionService;

  @Autowired
  private ItemService _itemService;

  @Autowired
  private SearchService _searchService;

  @Autowired
  private Clock _clock;

  /**
   * Entity dates carry no zone, so they are read in the entity's own time zone, or the platform
   * default when it has none. The comparison uses the system time via new Date(), not the injected
   * clock.
   */
  private boolean beforeNow(@Nonnull DateWithoutTimezone date, @Nullable TimeZone timeZone) {
    final Date withTimeZone = DateUtil.getServerDate(date, timeZone != null ? timeZone : _settings.getDefaultTimeZone());
    return withTimeZone.before(new Date());
  }

  @Override
  public boolean isEntityInThePast(DBEntity entity) {
    // An entity counts as past only when it has an end date and its type's duration option is not
    // OFF. A set end date alone is not enough.
    final DateWithoutTimezone endAt = entity.getEndAt();
    return endAt != null &&
            _entityConfig.getDurationTimeOption(entity.getType()) != EntityDurationTimeOption.OFF &&
            beforeNow(endAt, entity.getTimeZone());
  }

  @Override
  public boolean isEntityClosed(DBEntity entity) {
    // A closing date only takes effect when closing dates are activated for the entity's type.
    final DateWithoutTimezone closingDate = entity.getClosingDate();
    return closingDate != null &&
            _entityConfig.closingDateActivated(entity.getType()) &&
            beforeNow(closingDate, entity.getTimeZone());
  }

  @Override
  public ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacies(Map<EntityId, DBEntity> entities) {
    // All privacy rows are loaded in one call and then filled per entity. An entity with no rows
    // gets an empty list and still takes part.
    final ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> result =
            _entityDataService.getEntityLinkedEntityPrivacyByIds(entities.keySet());
    final ImmutableListMultimap.Builder<EntityId, DBEntityLinkedEntityPrivacy> b = ImmutableListMultimap.builder();
    for (final Map.Entry<EntityId, DBEntity> entry : entities.entrySet()) {
      b.putAll(entry.getKey(), fillPrivacyWithAvailableAuthorityNames(entry.getValue(), result.get(entry.getKey())));
    }
    return b.build();
  }

  @Override
  public ImmutableSet<EntityId> getEntityIdsByType(EntityType type) {
    return _entityDAO.getEntityIdsByType(type);
  }

  @Override
  public ImmutableSet<EntityId> getDirectChildEntityIds(EntityId id) {
    return _entityDAO.getChildEntityIds(id);
  }

  @Override
  public ImmutableListMultimap<EntityId, DBEntityLink> getDirectChildEntities(Set<EntityId> parentIds) {
    return _entityDAO.getDirectChildEntities(parentIds);
  }

  @Override
  public ListAndCount<EntityInfo> getEntityInfoForTypes(
          final ImmutableSet<EntityType> types, int offset, int count, SearchAuthorizationCheckContext authorizationContext
  ) {
    // Each entity type becomes a search filter. The search runs platform-wide, sorted
    // alphabetically, with no facets, so paging through offset and count is done by the search
    // service.
    final ImmutableSet<FilterType> filterTypes = FluentIterable.from(types)
            .transform(FilterTypes.GET_BY_TYPE)
            .toSet();
    final SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(
            null,
            filterTypes,
            SortType.ALPHABETICAL,
            SearchContextModel.create(SearchContext.ENTIRE_PLATFORM, null),
            null,
            StaticSearchFacetParameters.NO_FACETS,
            offset,
            count,
            authorizationContext
    );
    final ImmutableList<FederatedSearchResultEntry> results = searchResult.getResults();
    final ImmutableList.Builder<EntityInfo> resultBuilder = ImmutableList.builder();
    for (final FederatedSearchResultEntry result : results) {
      final EntityInfo info = result.invite(new JucoOnlySearchResultVisitor<EntityInfo>() {
        @Override
        public EntityInfo visitSearchResultBadgeModel(SearchResultBadgeModel<?, ?> badge) {
          return badge.visit(new BadgeModelToEntityInfoVisitor());
        }
      });
      // Results whose badge does not map to an EntityInfo come back as null and are dropped. The
      // page can then be shorter than count, and the returned total is the search's count, not the
      // list size.
      if (info != null) {
        resultBuilder.add(info);
      }
    }
    return new ListAndCount<EntityInfo>(searchResult.getNumberOfResults(), resultBuilder.build());
  }

  private void notifyEntityUpdate(@Nonnull DBEntity oldEntity, @Nonnull DBEntity newEntity) {
    _updateHandler.onChange(new EntityUpdateEvent(newEntity.getId()));
    // A parent update event is sent only when the linked entities differ between the old and new
    // state.
    if (!diffLinkedEntities(oldEntity, newEntity).isEmpty()) {
      _updateHandler.onChange(new EntityParentUpdateEvent(newEntity.getId()));
    }
    // A limit of -1 means unlimited. For example, 5 to 8 fires the event, 5 to -1 fires it, and -1
    // to -1 or 8 to 5 does not.
    final int newLimit = newEntity.getParticipantLimit();
    final int oldLimit = oldEntity.getParticipantLimit();
    // a limit of -1 stands for no limit
    if (newLimit > oldLimit || (newLimit == -1 && oldLimit >= 0)) {
      _eventBus.post(new EntityParticipantLimitIncreasedEvent(newEntity.getId()));
    }
  }

  /**
   * Uses the injected clock, so tests can control the timestamp.
   */
  private void updateEntityModifyDate(@Nullable EntityId id, boolean skipForReleaseProcess) {
    updateEntityModifyDate(id, _clock.now(), skipForReleaseProcess);
  }

  private void updateEntityModifyDate(
          @Nullable final EntityId id, @Nonnull final DateTime newModifyDate, boolean skipForReleaseProcess) {
    if (id == null) {
      return;
    }
    final DBEntity entity = getById(id);
    if (entity == null) {
      return;
    }
    // The modify date only ever moves forward. A stored 10:05 is not replaced by an event dated
    // 10:00, so late or concurrent events cannot roll it back. With skipForReleaseProcess set,
    // types whose release process is mandatory are left untouched.
    if ((!skipForReleaseProcess || !_entityConfig.releaseProcessMandatory(entity.getType())) &&
            newModifyDate.isAfter(new DateTime(entity.getModifyDate()))) {
      _entityDataService.updateEntityModifyDate(id, newModifyDate);
      _updateHandler.onChange(new EntityUpdateModifyDateEvent(id));
    }
  }

  /**
   * An invalid child id is logged and swallowed, so the event handler never throws and the modify
   * date is simply left as it was.
   */
  private void updateEntityModifyDateByChildId(@Nonnull final ItemId childId, boolean skipForReleaseProcess) {
    try {
      updateEntityModifyDate(_itemService.getParentEntityId(_itemService.getByIdNonNull(childId)), skipForReleaseProcess);
    } catch (InvalidIDException ex) {
      LOG.warn("Got unexpected InvalidIdException during updating entity modify date. We will skip updating modify date!", ex);
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onMicroblogPostingSaved(@Nonnull MicroblogPostingPublishedEvent e) {
    updateEntityModifyDateByChildId(e.getWorkstreamMessageId(), false);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onImageCreated(@Nonnull ImageCreatedEvent e) {
    DBAlbum album = e.getAlbum();
    // Only albums that are modules directly under an entity affect that entity's modify date.
    if (album.isModule() && ItemType.ENTITY.equals(album.getParentId().getType())) {
      updateEntityModifyDate(new EntityId(album.getParentId().getId()), false);
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onDocumentsDeleted(@Nonnull DriveDocumentsDeletedEvent e) {
    // One timestamp is taken for the whole batch. Documents without a resolvable parent are
    // dropped, and distinct ensures each parent entity is updated at most once, even when several
    // deleted documents share it.
    DateTime now = _clock.now();
    e.getDocumentIds().stream()
            .map(this::getParentEntityIdOrNull)
            .filter(java.util.Objects::nonNull)
            .distinct()
            .forEach(entityId -> updateEntityModifyDate(entityId, now, true));
  }

  /**
   * Returns null instead of throwing, so one invalid document id does not abort the handling of
   * the rest of the batch.
   */
  @CheckForNull
  private EntityId getParentEntityIdOrNull(@Nonnull DriveDocumentId documentId) {
    try {
      return _itemService.getParentEntityId(documentId);
    } catch (InvalidIDException e) {
      return null;
    }
  }
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void onDocumentUpdated(DriveDocumentUpdatedEvent e) {
    // Uses the document's own change date rather than now. An invalid document id is ignored
    // without logging.
    try {
      EntityId parentEntityId = _itemService.getParentEntityId(e.getDocumentId());
      updateEntityModifyDate(parentEntityId, e.getDocumentChangeDate(), true);
    } catch (InvalidIDException ignored) {
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onVideolinkCreated(@Nonnull VideolinkCreatedEvent e) {
    updateEntityModifyDateByChildId(e.getVideolink().getParentId(), false);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityVersionPublished(@Nonnull EntityVersionPublishedEvent e) {
    // Only MAJOR versions bump the modify date. Other version types are ignored here.
    if (EntityVersionType.MAJOR.equals(e.getVersion().getVersionType())) {
      updateEntityModifyDate(e.getVersion().getEntityId(), false);
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityVersionStatusUpdated(@Nonnull EntityVersionStatusUpdateEvent event) {
    final EntityId entityId = event.getVersion().getEntityId();
    // Only a status change to published counts, and types with a mandatory release process are
    // skipped.
    if (event.getVersion().getStatus().isPublished()) {
      updateEntityModifyDate(entityId, true);
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onRawEditorVersionCreated(@Nonnull RawEditorVersionCreatedEvent e) {
    final GlobalId parentId = e.getParentId();
    // Only updates count, not the first creation, and only when the parent is an entity.
    if (e.isUpdate() && parentId instanceof EntityId) {
      updateEntityModifyDate((EntityId) parentId, false);
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onCommentCreated(@Nonnull CommentCreatedEvent e) {
    updateEntityModifyDateByChildId(e.getComment().getParentId(), false);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onNewWikiVersion(@Nonnull final NewWikiVersionEvent e) {
    updateEntityModifyDate(e.getParentEntityId(), false);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onNewMultiWikiVersion(@Nonnull final MultiWikiVersionCreatedEvent e) {
    updateEntityModifyDate(e.getEntityId(), true);
  }

  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void onProfileChanged(@Nonnull final ProfileChangedEvent e) {
    // A profile change can only affect searchable attributes whose input is a person suggest. The
    // visitor returns true for that input type alone, and null configs are filtered out first.
    final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> attributes = _entityConfig.getSearchableDynamicAttributes();
    final Set<DynamicAttributeId> profileDependentAttributes = attributes.values()
            .stream()
            .filter(
                    attribute -> attribute != null && attribute.getInput().accept(new Input.InputVisitor<Boolean>() {
                      @Override
                      public Boolean visit(SelectionInput selectionInput) {
                        return Boolean.FALSE;
                      }

                      @Override
                      public Boolean visit(TextInput textInput) {
                        return Boolean.FALSE;
                      }

                      @Override
                      public Boolean visit(TextAreaInput textAreaInput) {
                        return Boolean.FALSE;
                      }

                      @Override
                      public Boolean visit(PersonSuggestInput suggestInput) {
                        return Boolean.TRUE;
                      }

                      @Override
                      public Boolean visit(NumberInput numberInput) {
                        return Boolean.FALSE;
                      }

                      @Override
                      public Boolean visit(ArithmeticOperationInput arithmeticOperationInput) {
                        return Boolean.FALSE;
                      }
                    })
            )
            .map(DynamicAttributeConfig::getId)
            .collect(Collectors.toSet());
    // Without person-dependent attributes, nothing needs reindexing, and the DAO is not queried.
    if (profileDependentAttributes.isEmpty()) {
      return;
    }
    // Person values are matched as the person's numeric id written as a string.
    final ImmutableSet<EntityId> entitiesToReindex =
            _entityDynamicAttributeDao.getEntityIdsWithDynamicAttributes(profileDependentAttributes, Set.of(e.getPersonId().idAsLongValue().toString()));
    if (!entitiesToReindex.isEmpty()) {
      _updateHandler.onChanges(entitiesToReindex.stream()
              .map(EntityUpdateEvent::new)
              .collect(Collectors.toSet()));
    }
  }

  @Override
  public EntityId getIdByNameAndType(String entityName, EntityType entityType) {
    return _entityDAO.getEntityIdByNameAndType(entityName, entityType);
  }

  @Override
  public void deleteEntitiesAndDependants(Set<EntityId> entityIds, DeletionContext deletionContext) {
    // Entities are loaded before their rows are deleted, because the logo and icon names are
    // needed for cleanup afterwards. Ids not found here get no file cleanup.
    Map<EntityId, DBEntity> entityMap = getByIds(entityIds);

    _entityDataService.deleteEntities(entityIds);

    // Files, caches and events are not handled here. They are attached to the deletion context and
    // run when the context runs its attached actions, while the row deletion above happens at
    // once.
    deletionContext.attach(() -> {
      // Delete logo and icon images if existent
      entityMap.values().forEach(entity -> {
        final String logo = entity.getLogo();
        if (!StringUtils.isBlank(logo)) {
          _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), logo);
        }
        final String icon = entity.getIcon();
        if (!StringUtils.isBlank(icon)) {
          _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), icon);
        }
      });

      _entityDataService.deleteEntityCache(entityIds);
      _entityMemberCacheService.invalidateCacheForDeletedEntities(entityIds);

      // One ItemDeletedEvent is posted per id, then all updates go to the update handler as one
      // batch.
      entityIds.forEach(entityId -> _eventBus.post(new ItemDeletedEvent(entityId)));
      Set<EntityUpdateEvent> entityUpdates = entityIds.stream()
              .map(EntityUpdateEvent::new)
              .collect(Collectors.toSet());
      _updateHandler.onChanges(entityUpdates);
    });
  }

  @Override
  public void deleteEntity(EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
    // A missing entity is a silent no-op, and no authorization check runs in that case.
    final DBEntity entity = getById(id);
    if (entity == null) {
      return;
    }

    final DBPerson personThatDeletes = _personService.getPersonByIdNotNull(authorizationContext.getUserId());

    // Authorization is checked before any child lookup or deletion takes place.
    authorizationContext.check(new EntityItem(entity), StaticEntityAction.ENTITY_DELETE);

    //check for direct children of this entity
    final ImmutableSet<EntityId> childEntityIds = _entityDAO.getChildEntityIds(id);
    // Only direct children block deletion. The exception carries their infos, resolved with the
    // caller's authorization context.
    if (!childEntityIds.isEmpty()) {
      throw new DeleteEntityReferenceException(getInfosByIdsOrdered(childEntityIds, authorizationContext));
    }

    final Stream.Builder<Runnable> afterCommitBuilder = Stream.builder();
    // The entity row is deleted inside the deletion service's transaction. Files, caches and
    // events follow only after this call returns.
    _deletionService.deleteInTransactionWithDeleteAction(id, personThatDeletes.getId(), new TransactionCallbackWithDeleteAction<Object>() {
      @Override
      public Object doInTransactionWithDeleteAction(TransactionStatus transactionStatus, DeleteAction deleteAction) {
        _entityDataService.deleteEntity(id);
        return this;
      }
    });
    afterCommitBuilder.build().forEach(Runnable::run);

    // Delete logo and icon images if existent
    final String logo = entity.getLogo();
    if (!StringUtils.isBlank(logo)) {
      _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), logo);
    }
    final String icon = entity.getIcon();
    if (!StringUtils.isBlank(icon)) {
      _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), icon);
    }

    _entityDataService.deleteEntityCache(ImmutableSet.of(id));
    // Member caches are invalidated for every member person id of this entity together with the
    // entity id itself.
    _entityMemberCacheService.invalidateCache(
            FluentIterable.from(_entityMemberService.getEntityMembersByEntityId(id)).transform(EntityMember.GET_PERSON_ID).toSet(),
            ImmutableSet.of(id)
    );

    // Listeners are told about the deletion last, after storage files and caches have been
    // cleared.
    _eventBus.post(new ItemDeletedEvent(id));
    _updateHandler.onChange(new EntityUpdateEvent(id));
  }

}
