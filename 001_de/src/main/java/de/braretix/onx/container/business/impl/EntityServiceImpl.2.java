package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.DummyServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.LinkedEntityRecursionException;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Rights;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.toolbox.clock.Clock;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService, EntityPrivacyMigrationService {

    private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);

    @Autowired
    private EntityDAO _entityDAO;

    @Autowired
    private Settings _settings;

    @Autowired
    private AntiSamyService _antiSamyService;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private EntityConfigService _entityConfig;

    @Autowired
    private UpdateEventHandler _updateHandler;

    @Autowired
    private EntityVersionService _entityVersionService;

    @Autowired
    private Clock _clock;

    /**
     * Caches the component config per entity type, computed from getEntityComponentConfig when a
     * type is first asked for.
     */
    private class EntityCompontenConfigCache extends ValueOfMap<EntityType, ImmutableMap<ComponentType,
            EntityTypeAllowedComponent>> {

        @Override
        protected ImmutableMap<ComponentType, EntityTypeAllowedComponent> create(final EntityType key) {
            return getEntityComponentConfig(key);
        }

    }

    /**
     * Collects every validation message and throws them as one ServiceException. As a side effect
     * it replaces the description with sanitized, trimmed HTML. The response only reports whether
     * the sanitizer found errors.
     */
    @Nonnull
    private UpdateEntityResponse checkEntityBaseData(@Nonnull final DBEntity updatedEntity) {
        final EntityType entityType = updatedEntity.getType();

        final StringBuilder messages = new StringBuilder();

        if (StringUtils.isBlank(updatedEntity.getName())) {
            messages.append("Entity name must not be blank.\n");
        }

        if (entityType == null) {
            messages.append("Entity Type must not be null.\n");
        }
        final SaveCKResult result;

        if (!CollectionUtil.isEmpty(updatedEntity.getLinkedEntities())) {
            final Set<EntityId> linkedEntityIdSet = new HashSet<>();
            final Set<EntityId> recursionIds = new HashSet<>();
            for (DBEntityLink link : updatedEntity.getLinkedEntities()) {
                if (linkedEntityIdSet.contains(link.getLinkedEntityId())) {
                    messages.append("Duplicate assingment of linked entity with id = " +
                            link.getLinkedEntityId().getId() + "\n");
                } else {
                    linkedEntityIdSet.add(link.getLinkedEntityId());

                    // Only an entity that already has an id can be an ancestor of its new parent.
                    // A new entity skips the cycle check.
                    if (updatedEntity.getId() != null) {
                        // Check recursion
                        final Iterator<DBEntity> recursionCheckIterator =
                                searchParents(link.getLinkedEntityId(), new EntityService.SearchPredicates() {
                                    @Override
                                    public boolean isResult(final DBEntity e,
                                            final int depth,
                                            final EntityId childBefore) {
                                        return e.getId().equals(updatedEntity.getId());
                                    }

                                    @Override
                                    public boolean expand(final DBEntity e,
                                            final int depth,
                                            final EntityId childBefore) {
                                        return !e.getId().equals(updatedEntity.getId());
                                    }
                                });
                        // The search walks upward from the linked entity. It stops expanding at
                        // this entity and reports it as a result, so any hit means the link would
                        // close a cycle.
                        if (recursionCheckIterator.hasNext()) {
                            recursionIds.add(link.getLinkedEntityId());
                        }
                    }
                }
            }

            // Do not save entity with recursion
            if (!CollectionUtil.isEmpty(recursionIds)) {
                throw new LinkedEntityRecursionException(recursionIds);
            }

            // Calculate counts of link types and prove allowed amount
            final Map<EntityType, List<DBEntity>> groupByType = Maps.newHashMap();
            // Loaded once for the de-duplicated ids. An id with no stored entity is reported per
            // link and left out of the counts.
            final Map<EntityId, DBEntity> parentEntities = getByIds(linkedEntityIdSet);
            for (DBEntityLink link : updatedEntity.getLinkedEntities()) {
                final DBEntity dbEntity = parentEntities.get(link.getLinkedEntityId());

                if (dbEntity == null) {
                    messages.append("Parent with entity id = " + link.getLinkedEntityId().getId() +
                            " does not exist\n");
                    continue;
                }

                List<DBEntity> list = groupByType.get(dbEntity.getType());
                if (list ==null) {
                    list = new ArrayList<>();
                    groupByType.put(dbEntity.getType(), list);
                }
                list.add(dbEntity);
            }

            // Counts are checked only for configured entity types. Example: min 1, max 2 and three
            // parents of one type gives "Too many"; none of that type gives the minimum message.
            for (final EntityType type : _entityConfig.getOrderedEntityTypes()) {
                final List<DBEntity> list = groupByType.get(type);
                final int size = list == null ? 0 : list.size();
                final int maxParentCount = _entityConfig.maxParentCount(type, entityType);
                final int minParentCount = _entityConfig.minParentCount(type, entityType);
                // With max 0 and one linked parent of that type, both "not allowed" and "Too many"
                // are appended, since 1 > 0.
                if (maxParentCount <= 0 && size > 0) {
                    messages.append("Linked entity type " + type.getName() + " not allowed\n");
                }
                if (size < minParentCount) {
                    messages.append("Minimum linked entity of type " + type.getName() + " not reach\n");
                }
                if (size > maxParentCount) {
                    messages.append("Too many linked entities of type " + type.getName() + "\n");
                }
            }
        } else if (_entityConfig.linkedEntityRequired(entityType)) {
            messages.append("Linked entity must not be null or empty\n");
        }

        // A blank description skips the sanitizer and counts as no errors. Scanner and policy
        // failures are logged and rethrown as ServiceException.
        if (!StringUtils.isBlank(updatedEntity.getDescription())) {
            final CleanResults cleanResults;
            try {
                cleanResults = _antiSamyService.scan(updatedEntity.getDescription());
            } catch (ScanException e) {
                LOG.error(e.getMessage(), e);
                throw new ServiceException(e);
            } catch (PolicyException e) {
                LOG.error(e.getMessage(), e);
                throw new ServiceException(e);
            }
            updatedEntity.setDescription(cleanResults.getCleanHTML().trim());
            result = new SaveCKResult(cleanResults.getNumberOfErrors() > 0);
        } else {
            result = new SaveCKResult(false);
        }

        // Both dates are required when durations are on. Equal start and end dates pass, because
        // only a strictly later start is rejected.
        if (_entityConfig.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF) {
            final DateWithoutTimezone startAt = updatedEntity.getStartAt();
            final DateWithoutTimezone endAt = updatedEntity.getEndAt();
            if (startAt == null || endAt == null) {
                messages.append("Start and end date required for entity of type " + entityType + "\n");
            }
            else if (startAt.after(endAt)) {
                messages.append("Start date after end date is not allowed\n");
            }
        }

        // Only a limit above 0 is restricted to EVENT workflows; 0 is accepted for every type.
        if (_entityConfig.getEntityMemberWorkflow(entityType) != EntityMemberWorkflow.EVENT &&
                updatedEntity.getParticipantLimit()>0) {
            messages.append("Participant limit is only allowed for events");
        }

        final ImmutableList<EntityTab> availableTabs = _entityConfig.getEntityTabOrderForEntityType(entityType);
        final EntityTab selectedTab = updatedEntity.getDefaultTab();
        // No default tab is always accepted; a set tab must be in the type's tab order.
        if (selectedTab != null && !availableTabs.contains(selectedTab)) {
            messages.append("Selected default entity tab " + selectedTab.getName() +
                    " is unavailable for entity of type " + entityType + "\n");
        }
        final String errMsg = messages.toString();
        if (!StringUtils.isBlank(errMsg)) {
            throw new ServiceException(errMsg);
        }
        return new UpdateEntityResponse(result);
    }

    private void transformDataBeforeSave(final DBEntity entity) {
        // Only reached after checkEntityBaseData, which rejects blank names, so the name is
        // non-null and stays non-empty after trimming.
        entity.setName(entity.getName().trim());
    }

    /**
     * Add missing linked entity types to entity
     *
     * @param entity entity with data from editor
     * @param privaciesFromDao database state of entity
     * @return linked entity privacies from db plus the missing types, with available authorities
     */
    private List<DBEntityLinkedEntityPrivacy> fillPrivacyWithAvailableAuthorityNames(
            @Nonnull final DBEntity entity,
            @Nonnull final List<DBEntityLinkedEntityPrivacy> privaciesFromDao) {
        // Starts from all allowed child types and removes those already stored. Stored rows for
        // types no longer allowed are kept.
        Set<EntityType> missingTypes = Sets.newHashSet(_entityConfig.getAllowedChildrenType(entity.getType()));
        ArrayList<DBEntityLinkedEntityPrivacy> privacies = Lists.newArrayList(privaciesFromDao);
        for (DBEntityLinkedEntityPrivacy privacy : privacies) {
            missingTypes.remove(privacy.getEntityType());
        }
        for (final EntityType type : missingTypes) {
            // Missing types get a row for this entity with nothing selected.
            privacies.add(new DBEntityLinkedEntityPrivacy(entity.getId(), type, ImmutableSet.of()));
        }
        // add available authority names
        for (final DBEntityLinkedEntityPrivacy privacy : privacies) {
            // Sets available authorities on every row, including the objects from
            // privaciesFromDao. Only the list is copied, not its elements.
            privacy.setAvailableAuthorities(
                    FluentIterable.from(_entityConfig.getEntityPrivacyOptions(entity.getType(),
                                    Rights.entityChangeParent(privacy.getEntityType())).getOptions().values())
                            .transform(ConfOption.GET_AUTHORITY_MODEL).toList());
        }
        return privacies;
    }

    private void fillDefaultDescription(final DBEntity entity, final EntityConstants i18nConstants) {
        if (StringUtils.isEmpty(entity.getDescription())) {
            entity.setDescription(i18nConstants.defaultDescriptionText());
        }
    }

    /**
     * Creates DBPivacySelection as list in the same order as the iterable.
     */
    @Override
    public List<DBPrivacySelection> createPrivacySelection(
            ImmutableSet<String> authorityNames,
            DBPrivacyType type) {
        // Keeps the set's iteration order, one selection per name, all of the given type. An empty
        // set gives an empty list.
        List<DBPrivacySelection> retval = new ArrayList<>(authorityNames.size());
        for (final String authName : authorityNames) {
            retval.add(new DBPrivacySelection(type, authName));
        }
        return retval;
    }

    @Nonnull
    private ImmutableList<DBEntityLinkedEntityPrivacy> defaultLinkedEntityPrivacySettings(
            @Nonnull final EntityType type) {
        ImmutableList.Builder<DBEntityLinkedEntityPrivacy> linkedPrivacy = ImmutableList.builder();
        for (final EntityType childType : _entityConfig.getAllowedChildrenType(type)) {
            DBEntityLinkedEntityPrivacy defaultLinkedEntityPrivacy = new DBEntityLinkedEntityPrivacy();
            defaultLinkedEntityPrivacy.setEntityType(childType);
            // Default rows carry no entity id; the preselected config options become the
            // selection.
            defaultLinkedEntityPrivacy.setEntityId(null);
            final ConfOptionsFor privacyOptionsForRight =
                    _entityConfig.getEntityPrivacyOptions(type, Rights.entityChangeParent(childType));
            defaultLinkedEntityPrivacy.setSelectedAuthorityNames(privacyOptionsForRight
                    .getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED));
            linkedPrivacy.add(defaultLinkedEntityPrivacy);
        }
        return linkedPrivacy.build();
    }

    @Nonnull
    private ImmutableList<DBPrivacySelection> defaultEntityPrivacySettings(@Nonnull final EntityType type) {
        // Defaults cover visibility, joining, inviting, newsletter and entity edit only; join
        // request and title rules get no entries.
        ImmutableList.Builder<DBPrivacySelection> privacy = ImmutableList.builder();
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultVisibilityRuleAuthNames(type),
                DBPrivacyType.VISIBILITY));
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultJoiningRuleAuthNames(type),
                DBPrivacyType.JOINING));
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultInvitingRuleAuthNames(type),
                DBPrivacyType.INVITING));
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultNewsletterRuleAuthNames(type),
                DBPrivacyType.NEWSLETTER));
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultEditEntityRuleAuthNames(type),
                DBPrivacyType.ENTITY_EDIT));
        return privacy.build();
    }

    /**
     * Privacy for visibility, joining, join requests, title and edit always comes from the base
     * data. Only invite and newsletter settings, and the linked-entity privacy, can come from the
     * parent.
     */
    @Override
    public EntityId createInheritingEntity(final EntityBaseData entityBaseData,
            final EntityId parentId,
            final AuthorizationCheckContextWithUserId auth) {
        final DBEntity entity = entityBaseData.getEntity();
        final EntityType entityType = entity.getType();
        final DBEntity parent = getById(parentId);

        final ImmutableSet<EntityInheritValue> inheritSettings;
        final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacy;
        // When inheriting is not allowed, no inherit flag is set and linked privacy stays null, so
        // createEntity falls back to defaults.
        if (canInherit(entityType, parentId, auth)) {
            inheritSettings = _entityConfig.entityInhertitSettings(parent.getType(), entity.getType());
            //parent privacy
            linkedPrivacy = inheritSettings.contains(EntityInheritValue.CHILD_ENTITY_SETTINGS) ?
                    getEntityLinkedEntityPrivacies(ImmutableMap.of(parentId, parent)).get(parentId) : null;
        } else {
            inheritSettings = ImmutableSet.of();
            linkedPrivacy = null;
        }

        //Create EntityPrivacy
        final ImmutableList.Builder<DBPrivacySelection> privacy = ImmutableList.builder();
        privacy.addAll(createPrivacySelection(entityBaseData.getVisibility(), DBPrivacyType.VISIBILITY));
        privacy.addAll(createPrivacySelection(entityBaseData.getJoinOption(), DBPrivacyType.JOINING));
        privacy.addAll(createPrivacySelection(entityBaseData.getJoinRequestOption(), DBPrivacyType.JOIN_REQUEST));
        privacy.addAll(createPrivacySelection(entityBaseData.getModifyTitleRoles(), DBPrivacyType.MODIFY_TITLE));
        privacy.addAll(createPrivacySelection(entityBaseData.getEntityEditRoles(), DBPrivacyType.ENTITY_EDIT));
        final ImmutableSet<String> inviteSetting = inheritPrivacySettings(EntityItem.of(parent),
                DBPrivacyType.INVITING, _entityConfig.getDefaultInvitingRuleAuthNames(entityType),
                inheritSettings.contains(EntityInheritValue.INVITE_SETTING));
        final ImmutableSet<String> newsletterSettig = inheritPrivacySettings(
                EntityItem.of(parent), DBPrivacyType.NEWSLETTER,
                _entityConfig.getDefaultNewsletterRuleAuthNames(entityType),
                inheritSettings.contains(EntityInheritValue.NEWSLETTER_SETTING));
        privacy.addAll(createPrivacySelection(inviteSetting, DBPrivacyType.INVITING));
        privacy.addAll(createPrivacySelection(newsletterSettig, DBPrivacyType.NEWSLETTER));

        // Inherited creation always sends notifications.
        return createEntity(entity, privacy.build(),
                linkedPrivacy,
                entityBaseData.getDynamicAttributes(),
                auth,
                true);
    }

    @Override
    public EntityId createEntity(DBEntity entity, final ImmutableList<DBPrivacySelection> privacySettings,
            final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacySettigns,
            final ImmutableList<DynamicAttributeEditModel> dynamicAttributeValues,
            final AuthorizationCheckContextWithUserId auth, final boolean sendNotifications) {
        EntityType entityType = entity.getType();
        // Type and permission checks come before validation, so an unknown or inactive type fails
        // with PermissionDeniedException rather than a validation message.
        checkEntityTypeAllowed(auth, entityType);

        // The entity does not exist yet, so the tab permission is checked against a pseudo item of
        // its type.
        if (entity.getDefaultTab() != null && !auth.may(new PseudoEntityItem(entityType),
                StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS)) {
            throw new PermissionDeniedException("You are not allowed to set a default entity tab for this entity");
        }

        // Validation runs on the input as given. A blank description is only then replaced by the
        // default text, and the name trimmed.
        checkEntityBaseData(entity);
        fillDefaultDescription(entity, _i18nService.getEntityConstantsByEntityType(entityType, auth.getLocale()));
        transformDataBeforeSave(entity);

        // Collects the events from version creation, admin grant, component building and creation,
        // so that none fire inside the transaction.
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

        // The transaction body only writes data and collects events. Everything with outside
        // effects goes into the callback it returns, which is handed to afterCommit(), so
        // listeners and the update handler never see an entity whose insert could still roll back.
        return _transactionHelper.doInTransaction(transactionStatus -> {
            final TenantId tenantId = auth.getTenantId();
            // The tenant always comes from the caller's context, overwriting any tenant on the
            // input.
            entity.setTenantId(tenantId);

            checkParentEntityAssignmentAllowed(entity.getType(), entity.getLinkedEntityIds(), tenantId, Set.of(),
                    auth);

            final PersonId admin = auth.getUserId();

            // One timestamp for both dates, so a new entity's modify date equals its create date.
            final Date nowDate = _clock.nowDate();
            entity.setModifyDate(nowDate);
            entity.setCreateDate(nowDate);
            _entityDAO.insertEntity(entity);
            // The id is read back from the entity after insert; all following steps depend on it.
            final EntityId savedId = entity.getId();

            final EntityStatus entityStatus = _entityConfig.getDefaultStatusForEntityType(entityType);
            _entityVersionService.createInitialEntityVersion(savedId, admin, entityStatus, eventCollector);

            // The creator becomes admin without email or workstream message, flagged as part of
            // entity creation.
            addUserAsAdmin(eventCollector, admin, savedId);

            // Privacy events go to the dummy collector, so they are dropped rather than fired
            // after commit. A null list means the config defaults for the type are saved.
            savePrivacySelectedAuthorities(savedId,
                    privacySettings == null ? defaultEntityPrivacySettings(entityType) : privacySettings,
                    DummyServerEventCollector.INSTANCE);
            // A null list saves one default entry per allowed child type. createInheritingEntity
            // passes null when the parent's settings are not inherited.
            _entityDAO.saveEntityLinkedEntityPrivacy(savedId,
                    linkedPrivacySettigns == null ? defaultLinkedEntityPrivacySettings(entityType) :
                            linkedPrivacySettigns);

            // Subscription handling is skipped entirely while person import is enabled.
            if (!_settings.isImportPersonsEnabled()) {
                handleEntitySubscription(entity, null);
            }

            // Dynamic attributes are bound to the saved id, so this must follow the insert.
            entity.setDynamicAttributes(transform(savedId, dynamicAttributeValues));
            checkDynamicAttributes(auth, entity);
            updateDynamicAttributes(savedId, entityType, entity.getDynamicAttributes());
            // A fresh cache per call; it only serves this one entity.
            buildMissingComponents(new EntityCompontenConfigCache(), ImmutableMap.of(savedId, entity),
                    eventCollector);

            eventCollector.add(new EntityCreatedEvent(savedId, admin, entity.getName(),
                    entityType, sendNotifications));

            // Runs after commit: the update handler is told first, then the collected events fire,
            // then the new id is returned to the caller of createEntity.
            return () -> {
                _updateHandler.onChange(new EntityUpdateEvent(savedId));
                eventCollector.fireEvents(_eventBus);
                return savedId;
            };
        }).afterCommit();
    }

    /**
     * Checks run in order: defined, then activated, then the caller's create right. Each failure
     * throws PermissionDeniedException.
     */
    private void checkEntityTypeAllowed(final AuthorizationCheckContextWithUserId auth, final EntityType type) {
        if (!_entityConfig.getOrderedEntityTypes().contains(type)) {
            throw new PermissionDeniedException("Entity of type " + type + " are not defined");
        }
        if (!_entityConfig.entityTypeActivated(type)) {
            throw new PermissionDeniedException("Entity of type " + type + " are not activated");
        }
        if (!auth.may(Actions.entityCreate(type))) {
            throw new PermissionDeniedException("You are not allowed to create an entity of type " + type.getName
                    ());
        }
    }

    private void addUserAsAdmin(@Nonnull final CollectingServerEventCollector eventCollector,
            @Nonnull final PersonId admin, @Nonnull final EntityId entityId) {
        _entityAdministrationService.grantMemberToAdmin(entityId, admin,
                MemberChangeOptions.builder()
                        .setEntityNewMembershipWorkstreamMessage(false)
                        .disableEmailNotification()
                        .setEntityCreation(true)
                        .build(),
                eventCollector);
    }

}
