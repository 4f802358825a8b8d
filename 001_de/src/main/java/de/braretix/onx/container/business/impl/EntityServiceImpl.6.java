package de.braretix.onx.container.business.impl;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.toolbox.clock.Clock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService, EntityPrivacyMigrationService {

  private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);

  @Autowired
  private EntityMemberService                 _entityMemberService;
  @Autowired
  private TransactionHelper                   _transactionHelper;
  @Autowired
  private ConfigFileService                   _configFileService;
  @Autowired
  private JCEventBus                          _eventBus;
  @Autowired
  private EntityConfigService                 _entityConfig;
  @Autowired
  private EntityReadWriteDataService          _entityDataService;
  @Autowired
  private EntityVersionService                _entityVersionService;
  @Autowired
  private EntityDynamicAttributeDAO           _entityDynamicAttributeDao;
  @Autowired
  private Clock                               _clock;

  /**
   * Records whether the set of parents changed, and whether admin or member inheritance changed
   * through parent links.
   */
  private static final class ParentInheritanceChanges {
    private final boolean _parentsChanged;
    private final boolean _adminInheritanceChanged;
    private final boolean _memberInheritanceChanged;

    private ParentInheritanceChanges(boolean parentsChanged, boolean adminInheritanceChanged, boolean memberInheritanceChanged) {
      _parentsChanged = parentsChanged;
      _adminInheritanceChanged = adminInheritanceChanged;
      _memberInheritanceChanged = memberInheritanceChanged;
    }

  }

  @Nonnull
  private ImmutableSet<String> joinWithForcedAuthorityNamesForRight(@Nonnull Collection<String> selectedNames, @Nonnull EntityType type,
                                                                    @Nonnull Right right) {
    ConfOptionsFor privacyOptionsForRight = _entityConfig.getEntityPrivacyOptions(type, right);
    ImmutableSet<String> forcedAuthorities = privacyOptionsForRight.getOptionNamesFiltered(ConfOption.IS_FORCED);

    // Forced options are always added to the selection. For example, selected {a} with forced {a,
    // b} saves {a, b} and warns about {b}. Only names that the forcing added are logged.
    ImmutableSet<String> result = ImmutableSet.<String> builder().addAll(selectedNames).addAll(forcedAuthorities).build();
    HashSet<String> missing = Sets.newHashSet(result);
    missing.removeAll(selectedNames);
    if (!missing.isEmpty()) {
      LOG.warn("MISSING FORCED-ROLE: Tried to save Entity-Privacy for type {} without the required role {}", type, missing);
    }
    return result;
  }

  @Override
  public ListAndCount<EntityBadgeWithRole> getBadgesWithRoleByEntityTypeAndPerson(EntityType type, PersonId personId, int offset, int limit,
                                                                                  AuthorizationCheckContextWithUserId authorizationContext) {

    ImmutableSetMultimap<EntityId, EntityMemberRole> allRoles =
        _entityMemberService.getMemberRolesByPersonIdAndEntityTypes(personId, ImmutableSet.of(type), authorizationContext);
    ImmutableSet<EntityId> nonArchivedEntities;
    // Archived entities are only filtered out for types with a mandatory release process. For
    // other types, every entity the person has a role in is kept.
    if (_entityConfig.releaseProcessMandatory(type)) {
      ImmutableMap<EntityId, EntityVersion> currentEntityVersions =
          _entityVersionService.getCurrentEntityVersions(allRoles.keySet(), authorizationContext);
      Map<EntityId, EntityVersion> activeVersions =
          Maps.filterValues(currentEntityVersions,
                            Predicates.not(Predicates.compose(EntityStatus.IS_ARCHIVED, EntityVersion.TO_ENTITY_STATUS)));
      SetMultimap<EntityId, EntityMemberRole> filteredRoles = Multimaps.filterKeys(allRoles, Predicates.in(activeVersions.keySet()));
      nonArchivedEntities = ImmutableSet.copyOf(filteredRoles.keySet());
    } else {
      nonArchivedEntities = ImmutableSet.copyOf(allRoles.keySet());
    }

    Map<EntityId, EntityBadge> allBadges = getBadgesByIds(nonArchivedEntities, authorizationContext);

    // page over the badges of the non-archived entities
    List<EntityBadge> badges = CollectionUtil.subList(ImmutableList.copyOf(allBadges.values()), offset, offset + limit);

    ListAndCount<EntityBadgeWithRole> result = new ListAndCount<EntityBadgeWithRole>(badges.size());
    result.setMaxCount(nonArchivedEntities.size());
    for (EntityBadge badge : badges) {
      ImmutableSortedSet<EntityMemberRole> sorted = ImmutableSortedSet.copyOf(allRoles.get(badge.getId()));
      // Roles are only exposed for visible badges. Invisible badges are still listed and counted,
      // but with an empty role set.
      result.add(new EntityBadgeWithRole(badge, badge.isVisible() ? sorted : ImmutableSortedSet.<EntityMemberRole> of()));
    }
    return result;
  }

  @Override
  public List<EntityId> searchPathFromEntityToEntity(EntityId childEntityId, EntityId ancestorEntityId) {
    // Slot i of path holds the entity at depth i on the branch being searched. Each call also
    // rewrites slot depth-1 with childBefore, because a node can be reached again from a different
    // child. Entries are overwritten with set() rather than added, so the list always describes
    // the current branch.
    final List<EntityId> path = new ArrayList<EntityId>(100);
    Iterator<DBEntity> search = searchParents(childEntityId, new EntityService.SearchPredicates() {

      @Override
      public boolean isResult(DBEntity e, int depth, EntityId childBefore) {
        if (childBefore != null && depth > 0) {
          if (path.size() > depth - 1) {
            path.set(depth - 1, childBefore);
          } else {
            path.add(depth - 1, childBefore);
          }
        }
        if (path.size() > depth) {
          path.set(depth, e.getId());
        } else {
          path.add(depth, e.getId());
        }
        return e.getId().equals(ancestorEntityId);
      }

      @Override
      public boolean expand(DBEntity e, int depth, EntityId childBefore) {
        return true;
      }
    });

    // The path is returned only when the search stopped on ancestorEntityId. If no parent chain
    // reaches it, the result is null.
    if (search.hasNext()) {
      return path;
    }
    return null;
  }

  @Override
  public List<EntityId> searchShortesPathToRootEntity(EntityId entityId) {
    final List<EntityId> path = new ArrayList<EntityId>(100);
    Iterator<DBEntity> search = searchParents(entityId, new EntityService.SearchPredicates() {

      @Override
      public boolean isResult(DBEntity e, int depth, EntityId childBefore) {
        if (childBefore != null && depth > 0) {
          if (path.size() > depth - 1) {
            path.set(depth - 1, childBefore);
          } else {
            path.add(depth - 1, childBefore);
          }
        }
        if (path.size() > depth) {
          path.set(depth, e.getId());
        } else {
          path.add(depth, e.getId());
        }
        // A root is an entity whose linked entities are null or empty. The first such entity
        // reached ends the search.
        return CollectionUtil.isEmpty(e.getLinkedEntities());
      }

      @Override
      public boolean expand(DBEntity e, int depth, EntityId childBefore) {
        return true;
      }
    });

    if (search.hasNext()) {
      return path;
    }
    return path;

  }

  @Override
  public UpdateEntityResponse updateEntityDescription(AuthorizationCheckContextWithUserId authCtx, EntityId entityId, String description,
                                                      boolean notifySubscriber) throws InvalidIDException {
    PersonId personId = authCtx.getUserId();
    // The entity is checked against ENTITY_MODIFY before any change. The new description is then
    // validated by checkEntityBaseData before it is persisted.
    DBEntity entity = getByIdNotNull(entityId);
    authCtx.check(new EntityItem(entity), StaticEntityAction.ENTITY_MODIFY);
    entity.setDescription(description);
    UpdateEntityResponse result = checkEntityBaseData(entity);
    // A null description is stored as an empty string. The clock supplies the modification time.
    _entityDataService.updateEntityDescription(entityId, Strings.nullToEmpty(entity.getDescription()), _clock.now());
    _eventBus.post(new EntityDescriptionUpdatedEvent(entity, personId, notifySubscriber));
    return result;
  }

  @Override
  public ImmutableSetMultimap<DBPrivacyType, String> getPrivacySelectedAuthorityNames(EntityItem entityItem, Set<DBPrivacyType> privacyTypes) {
    ImmutableSetMultimap.Builder<DBPrivacyType, String> result = ImmutableSetMultimap.builder();

    // read the settings from the db
    EntityId id = entityItem.getId();
    ImmutableList<DBPrivacySelection> privacyFromDB = _entityDataService.getPrivacySelectedAuthorities(ImmutableSet.of(id)).get(id);
    ImmutableSetMultimap<DBPrivacyType, String> namesFromDB = ImmutableSetMultimap
        .copyOf(Multimaps.transformValues(FluentIterable.from(privacyFromDB).index(DBPrivacySelection.TO_TYPE), DBPrivacySelection.TO_NAME));

    for (DBPrivacyType privacyType : privacyTypes) {
      // The option set depends on the entity item and the right, so it is looked up once per
      // privacy type.
      Path path = Path.builder().add(entityItem).add(privacyType.getRight()).build();
      ImmutableCollection<ConfOption> options = _configFileService.getConfigFile().getConfOption(path).getOptions().values();

      ImmutableSet<String> fromDB = namesFromDB.get(privacyType);

      // copy forced+selected configurations from config into result
      for (ConfOption option : options) {
        // Forced options are always reported, even if the DB lacks them. DB names that the config
        // does not list for this right are dropped, so the result is always a subset of the
        // configured option names.
        if (option.isForced() || fromDB.contains(option.getName())) {
          result.put(privacyType, option.getName());
        }
      }
    }
    return result.build();
  }

  @Override
  public ImmutableSet<String> getPrivacySelectedAuthorityNames(EntityItem entityItem, DBPrivacyType privacyType) {
    // If nothing is selected or forced for the type, the result is an empty set.
    return getPrivacySelectedAuthorityNames(entityItem, ImmutableSet.of(privacyType)).get(privacyType);
  }

  @Override
  public void modifyPrivacyForImport(final DBEntity entity, final DBPrivacyType privacyType, ImmutableSet<String> visibility) {
    ConfOptionsFor privacyOptionsForRight = _entityConfig.getEntityPrivacyOptions(entity.getType(), privacyType.getRight());

    ImmutableSet<String> allowedAuthorities = privacyOptionsForRight.getOptionNames();
    // Only authorities that the config allows for this type and right are kept from the imported
    // visibility.
    final ImmutableSet<String> newVisibility = Roles.intersectRoles(visibility, allowedAuthorities);

    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
    // Events are collected during the transaction and fired only after it returns. If the
    // transaction throws, no events are fired.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        // save the privacy authorities
        savePrivacySelectedAuthorities(entity.getId(), new PrivacyModifyCommand() {

          @Override
          public ImmutableList<DBPrivacySelection> execute(ImmutableList<DBPrivacySelection> object) {
            return setPrivacySettingsForType(object, privacyType, newVisibility, entity.getType());
          }
        }, eventCollector);
      }
    });
    eventCollector.fireEvents(_eventBus);
  }

  @Override
  public UpdateEntityResponse updateEntityBaseData(final AuthorizationCheckContextWithUserId authCtx, final EntityBaseData entityBaseData,
                                                   final boolean notifyMemberDataChange) {
    // The stored entity is reloaded and only the editable fields from the request are copied onto
    // it. Every other field keeps its persisted value.
    final DBEntity cleanEntity = getByIdNotNull(entityBaseData.getEntity().getId());
    final DBEntity entityToUpdate = enrichEntityWithNewBaseData(cleanEntity, entityBaseData);

    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
    UpdateEntityResponse response = _transactionHelper.doInTransaction(new TransactionCallback<UpdateEntityResponse>() {

      @Override
      public UpdateEntityResponse doInTransaction(TransactionStatus status) {
        EntityServiceImpl.this.savePrivacySelectedAuthorities(entityToUpdate.getId(), new PrivacyModifyCommand() {

          @Override
          public ImmutableList<DBPrivacySelection> execute(ImmutableList<DBPrivacySelection> object) {
            // Each privacy type is applied to the result of the previous step. This way all five
            // types end up in one list that is saved once.
            ImmutableList<DBPrivacySelection> visibility =
                setPrivacySettingsForType(object, DBPrivacyType.VISIBILITY, entityBaseData.getVisibility(), entityToUpdate.getType());
            ImmutableList<DBPrivacySelection> joining =
                setPrivacySettingsForType(visibility, DBPrivacyType.JOINING, entityBaseData.getJoinOption(), entityToUpdate.getType());
            ImmutableList<DBPrivacySelection> withJoinRequests =
                setPrivacySettingsForType(joining, DBPrivacyType.JOIN_REQUEST, entityBaseData.getJoinRequestOption(), entityToUpdate.getType());
            ImmutableList<DBPrivacySelection> withModifyTitle =
                setPrivacySettingsForType(withJoinRequests, DBPrivacyType.MODIFY_TITLE, entityBaseData.getModifyTitleRoles(),
                                          entityToUpdate.getType());

            return setPrivacySettingsForType(withModifyTitle, DBPrivacyType.ENTITY_EDIT, entityBaseData.getEntityEditRoles(),
                                             entityToUpdate.getType());
          }
        }, eventCollector);
        // The entity update runs in the same transaction and with the same event collector as the
        // privacy change. Its events are fired together after commit.
        return EntityServiceImpl.this.updateEntityInternal(authCtx, entityToUpdate, notifyMemberDataChange, true, eventCollector);
      }
    });
    eventCollector.fireEvents(_eventBus);
    return response;
  }

  /**
   * Create information about changes in inheritance flags or parents.<br/>
   * Changes between old and new parents are computed and mapped to inheritance boolean values:
   * <ul>
   * <li>If parent exists in old and new and an inheritance flag is changed -> admin or member inheritance changed</li>
   * <li>If parent existed in old, but not in new -> its inheritance flags count as changed</li>
   * <li>If parent is new and has one or more inheritance flags set -> those count as changed</li>
   * </ul>
   *
   * @param parentsBeforeUpdate the parent links before the update
   * @param parentsAfterUpdate the parent links defined in entity after the update
   * @return the information how the inheritance has changed
   */
  @Nonnull
  private ParentInheritanceChanges createInheritanceInformation(@Nullable List<DBEntityLink> parentsBeforeUpdate,
                                                                @Nullable List<DBEntityLink> parentsAfterUpdate) {

    // Maps.uniqueIndex throws IllegalArgumentException if two new links point to the same parent.
    // A null list on either side counts as no parents.
    final ImmutableMap<EntityId, DBEntityLink> newParentsMap =
        parentsAfterUpdate == null ? ImmutableMap.<EntityId, DBEntityLink> of()
            : Maps.uniqueIndex(parentsAfterUpdate, DBEntityLink::getLinkedEntityId);
    final ImmutableSet<EntityId> oldParentsSet =
        parentsBeforeUpdate == null ? ImmutableSet.<EntityId> of()
            : FluentIterable.from(parentsBeforeUpdate).transform(DBEntityLink::getLinkedEntityId).toSet();

    boolean parentsChanged = !newParentsMap.keySet().equals(oldParentsSet);
    boolean adminsChanged = false;
    boolean membersChanged = false;

    // Flags are set by old parents that were dropped (only if they inherited) or kept with a
    // flipped flag. For example, old [A inherits admins] and new [] gives parents, admins changed,
    // and members unchanged.
    if (parentsBeforeUpdate != null) {
      for (DBEntityLink oldParent : parentsBeforeUpdate) {
        DBEntityLink newParent = newParentsMap.get(oldParent.getLinkedEntityId());
        if (newParent != null) {
          adminsChanged = adminsChanged || (oldParent.isInheritsAdmins() != newParent.isInheritsAdmins());
          membersChanged = membersChanged || (oldParent.isInheritsMembers() != newParent.isInheritsMembers());
        } else {
          adminsChanged = adminsChanged || oldParent.isInheritsAdmins();
          membersChanged = membersChanged || oldParent.isInheritsMembers();
        }
        if (adminsChanged && membersChanged) {
          break;
        }
      }
    }

    // Only parents added by this update are checked here. This loop is skipped when both flags are
    // already set, because the result can no longer change.
    if (parentsAfterUpdate != null && (!adminsChanged || !membersChanged)) {
      for (DBEntityLink newParent : parentsAfterUpdate) {
        if (!oldParentsSet.contains(newParent.getLinkedEntityId())) {
          adminsChanged = adminsChanged || newParent.isInheritsAdmins();
          membersChanged = membersChanged || newParent.isInheritsMembers();
        }
        if (adminsChanged && membersChanged) {
          break;
        }
      }
    }

    return new ParentInheritanceChanges(parentsChanged, adminsChanged, membersChanged);
  }

  /**
   * Mutates and returns the same entityToEnrich instance. Fields not listed here, such as
   * description and type, are left unchanged.
   */
  @Nonnull
  private DBEntity enrichEntityWithNewBaseData(@Nonnull DBEntity entityToEnrich, @Nonnull EntityBaseData entityBaseData) {
    DBEntity entity = entityBaseData.getEntity();
      entityToEnrich.setName(entity.getName());

    entityToEnrich.setTenantSubscriptionType(entity.getTenantSubscriptionType());

    entityToEnrich.setTags(entity.getTags());
    entityToEnrich.setTimeZone(entity.getTimeZone());
      entityToEnrich.setClosingDate(entity.getClosingDate());
    entityToEnrich.setStartAt(entity.getStartAt());
    entityToEnrich.setEndAt(entity.getEndAt());
    entityToEnrich.setLinkedEntities(entity.getLinkedEntities());
      entityToEnrich.setLocation(entity.getLocation());
    // Dynamic attributes are rebuilt from the form data and bound to the id of the submitted
    // entity.
    entityToEnrich.setDynamicAttributes(transform(entity.getId(), entityBaseData.getDynamicAttributes()));
    entityToEnrich.setParticipantLimit(entity.getParticipantLimit());
      entityToEnrich.setDefaultTab(entity.getDefaultTab());

    return entityToEnrich;
  }

  @Nonnull
  private ImmutableList<EntityDynamicAttributeClientModel> transform(@Nonnull EntityId entityId,
      @Nonnull ImmutableList<DynamicAttributeEditModel> formData) {

    ImmutableList.Builder<EntityDynamicAttributeClientModel> builder = ImmutableList.builder();
    for (DynamicAttributeEditModel model : formData) {
      builder.add(new EntityDynamicAttributeClientModel(entityId, model.getId(), model.getValues()));
    }

    return builder.build();
  }

  private void updateDynamicAttributes(@Nonnull final EntityId entityId, @Nonnull EntityType entityType,
                                       @Nonnull final ImmutableList<? extends IEntityDynamicAttribute> attributes) {
    final ImmutableSet<DynamicAttributeId> configuredIds =
        FluentIterable.from(_entityConfig.getDynamicAttributesForType(entityType)).transform(Identifiables.toId()).toSet();

    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        // If the surrounding transaction is already marked rollback-only, nothing is written.
        if (!status.isRollbackOnly()) {
          // Only attributes whose ids are configured for this type are deleted before the insert.
          // Stored values for unconfigured ids stay untouched.
          _entityDynamicAttributeDao.deleteAttributesForEntity(entityId, configuredIds);
          _entityDynamicAttributeDao.insertAttributes(Lists.transform(attributes, EntityDynamicAttribute.FROM_INTERFACE));
        }
      }
    });
    // The cache is cleared after the transaction, even when the write was skipped.
    _entityDataService.deleteEntityCache(ImmutableSet.of(entityId)); // clear the cached entity
  }



}
