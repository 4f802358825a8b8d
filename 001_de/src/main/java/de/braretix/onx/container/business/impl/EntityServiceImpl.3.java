package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedByUserEvent;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.model.validation.group.ServerGroup;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityWithDynamicAttributes;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.integration.persistence.PersonTenantDAO;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.JucoValidator;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import de.braretix.toolbox.clock.Clock;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.groups.Default;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Creates and updates entities. Updates are checked for permissions, then validated, then stored.
 * Tenant subscriptions and member mails are adjusted afterwards, and events are raised for parent,
 * inheritance and name changes.
 */
@Service("entityService")
public class EntityServiceImpl
    implements ServerEventHandler,
    TestEntityService, EntityPrivacyMigrationService
{

    private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);

    @Autowired
    private Settings _settings;
    @Autowired
    private I18nService _i18nService;

    @Autowired
    private PersonService _personService;

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private EntityMemberNotificationService _entityNotificationService;

    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;

    @Autowired
    private TransactionHelper _transactionHelper;


    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private EntityConfigService _entityConfig;

    @Autowired
    private LikeService _likeService;

    @Autowired
    private EntityReadWriteDataService _entityDataService;

    @Autowired
    private JucoValidator _validator;

    @Autowired
    private Clock _clock;

    @Autowired
    private EntityTypeAppMappingService _entityTypeAppMappingService;

    @Autowired
    private PersonTenantDAO _personTenantDao;

    @Autowired
    private LikeDAO _likeDao;

    /**
     * Records which of three things changed between the stored and the updated parent links: the
     * parents themselves, admin inheritance and member inheritance.
     */
    private static final class ParentInheritanceChanges
    {
        private final boolean _parentsChanged;
        private final boolean _adminInheritanceChanged;
        private final boolean _memberInheritanceChanged;

        private ParentInheritanceChanges(final boolean parentsChanged, final boolean adminInheritanceChanged,
            final boolean memberInheritanceChanged)
        {
            _parentsChanged = parentsChanged;
            _adminInheritanceChanged = adminInheritanceChanged;
            _memberInheritanceChanged = memberInheritanceChanged;
        }
    }

    @Override
    public EntityId createEntityForDifferentUser(final DBEntity entity, final PersonId personId,
        final ImmutableList<DBPrivacySelection> privacySettings,
        final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacySettings,
        final ImmutableList<DynamicAttributeEditModel> dynamicAttributeValues,
        final AuthorizationCheckContextWithUserId additionalAuthCtx,
        final boolean sendNotifications)
    {
        // The target person is looked up before any transaction starts; an unknown id fails with
        // PermissionDeniedException before anything is created.
        final DBPerson entityAdmin = _personService.getPersonById(personId);
        if (entityAdmin == null)
        {
            throw new PermissionDeniedException(
                "The specified person " + personId + " to create an entity for does not exist");
        }

        // Entity creation and the admin switch go into one doInTransaction call, so the permission
        // checks below run in the same transaction as the new entity they refer to.
        return _transactionHelper.doInTransaction(status -> {
            //Create the entity for the given User
            final EntityId entityId = createEntity(entity, privacySettings, linkedPrivacySettings, dynamicAttributeValues,
                additionalAuthCtx, sendNotifications);

            //If the current user differs from the given person, make the given person admin
            //and remove the current user as co-admin
            if (!Objects.equal(additionalAuthCtx.getUserId(), personId))
            {
                LOG.info("Creator {} and admin {} differ. Switch the entity admin.", additionalAuthCtx.getUserId(),
                    personId);

                // These checks need the new entity id, so they can only run after createEntity.
                // They are made against the creating user's context, not the target person's.
                additionalAuthCtx.check(entityId, StaticEntityAction.ENTITY_MAKE_ADMIN);
                additionalAuthCtx.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);
                additionalAuthCtx.check(entityId, StaticEntityAction.ENTITY_DELETE_COADMIN);

                MemberChangeOptions changeOptions = MemberChangeOptions.builder()
                    .setEntityNewMembershipWorkstreamMessage(false)
                    .setEntityCreation(true)
                    .disableEmailNotification()
                    .build();
                // The target person is made admin first and only then is the creator dropped as
                // co-admin.
                _entityAdministrationService.grantMemberToAdmin(entityId, personId, changeOptions);
                _entityAdministrationService.deleteCoAdmins(entityId, ImmutableSet.of(additionalAuthCtx.getUserId()));
            }
            else
            {
                // When the creator is also the admin, the creator is subscribed to the new entity
                // here, but only when sendNotifications is false.
                if (!sendNotifications)
                {
                    _likeService.subscribeToItems(ImmutableSet.of(entityId), additionalAuthCtx);
                }
            }

            return entityId;
        });
    }

    @Override
    public UpdateEntityResponse updateEntity(final AuthorizationCheckContextWithUserId authCtx, final DBEntity entity)
    {
        // The public update never notifies members about data changes. It passes sendNotifications
        // as false and hands events to a collector built on the event bus.
        return updateEntityInternal(authCtx, entity, false, false, new ImmediatelyFiringServerEventCollector(_eventBus));
    }

    @Nonnull
    private UpdateEntityResponse updateEntityInternal(@Nonnull final AuthorizationCheckContextWithUserId authCtx,
        @Nonnull final DBEntity entity, final boolean notifyMemberDataChange, final boolean sendNotifications,
        @Nonnull final ServerEventCollector eventCollector)
    {
        final PersonId userId = authCtx.getUserId();
        // Parent and inheritance differences are computed from the incoming links before
        // transformDataBeforeSave runs on the entity.
        final DBEntity fromDB = getByIdNotNull(entity.getId());

        final ParentInheritanceChanges changes = createInheritanceInformation(fromDB.getLinkedEntities(),
            entity.getLinkedEntities());
        final ImmutableSet<EntityId> newParents = getDifferingParents(fromDB.getLinkedEntities(),
            entity.getLinkedEntities());

        transformDataBeforeSave(entity);

        final EntityType type = fromDB.getType();

        // The type comparison runs after transformDataBeforeSave. A type change always fails,
        // whatever else is in the update.
        if (!type.equals(entity.getType()))
        {
            throw new ServiceException("Changing the entity type during a update is not allowed!");
        }

        // Permission, base data and dynamic attribute checks all come before the first write
        // (updateDynamicAttributes), so a failing check leaves stored data untouched.
        checkModificationPermissions(fromDB, entity, authCtx);

        final UpdateEntityResponse result = checkEntityBaseData(entity);

        checkDynamicAttributes(authCtx, entity);

        updateDynamicAttributes(entity.getId(), type, entity.getDynamicAttributes());

        entity.setModifyDate(_clock.nowDate());
        _entityDataService.updateEntity(entity);
        // Subscriptions are only adjusted while person import is disabled. The old tenant
        // subscription type comes from the stored entity so it can be compared with the new one.
        if (!_settings.isImportPersonsEnabled())
        {
            handleEntitySubscription(entity, fromDB.getTenantSubscriptionType());
        }
        notifyEntityUpdate(fromDB, entity);
        // Member mails about location or duration changes are only sent when the caller asks for
        // them; updateEntity never does.
        if (notifyMemberDataChange)
        {
            notifyMembersAboutEntityDataChangedIfNessary(fromDB, entity, _personService.getPersonById(userId));
        }

        // A single event carries all three flags together with the newly linked parents. It is
        // only added when at least one flag is set.
        if (changes._parentsChanged || changes._adminInheritanceChanged || changes._memberInheritanceChanged)
        {
            eventCollector.add(new EntityParentsChangedByUserEvent(userId, entity, changes._parentsChanged,
                changes._adminInheritanceChanged, changes._memberInheritanceChanged, newParents, sendNotifications));
        }

        // Objects.equal makes the name comparison null-safe on both sides.
        if (!Objects.equal(entity.getName(), fromDB.getName()))
        {
            eventCollector.add(new EntityNameUpdatedEvent(entity.getId(), entity.getName(), entity.getType()));
        }

        return result;
    }

    /**
     * Only applies to entity types mapped to CoreApp.ARCHIVED_NEWS. Existing subscriptions are
     * changed in type only; this method never removes a subscriber.
     */
    private void handleEntitySubscription(@Nonnull final DBEntity entity,
        @Nullable final SubscriptionType oldSubscriptionType)
    {
        if (!canBeSubscribed(entity))
        {
            return;
        }
        final ImmutableSet<PersonId> existingSubscribers = _likeDao.getSubscribers(Set.of(entity.getId()))
            .stream()
            .map(SubscriptionModel::getSubscriberId)
            .collect(ImmutableSet.toImmutableSet());
        // If the entity is not visible to all logged-in persons, the tenant-wide subscription type
        // is ignored.
        if (!visibleForAllPersons(entity))
        {
            //members keep the default subscription type, all other subscribers get the recommended one
            resetSubscriptionType(entity, existingSubscribers);
            return;
        }
        final SubscriptionType newSubscriptionType = entity.getTenantSubscriptionType();
        // Enum identity check; two nulls also count as unchanged and return early.
        if (newSubscriptionType == oldSubscriptionType)
        {
            return;
        }
        // Example: tenant {A,B,C}, existing subscribers {A,D}. B and C are inserted with the new
        // type, and A and D are updated to it. D is updated even though it is not a tenant member.
        if (newSubscriptionType != null)
        {
            final ImmutableSet<PersonId> tenantMembers = _personTenantDao.getPersonIdsForTenant(entity.getTenantId());
            final ImmutableSet<PersonId> newSubscribers = Sets.difference(tenantMembers, existingSubscribers)
                .immutableCopy();
            createSubscriptions(entity, newSubscribers);
            updateSubscriptions(entity, existingSubscribers, newSubscriptionType);
        }
        else
        {
            // Removing the tenant type downgrades every existing subscriber to RECOMMENDED rather
            // than unsubscribing them.
            updateSubscriptions(entity, existingSubscribers, SubscriptionType.RECOMMENDED);
        }
    }

    /**
     * Example: members {A,B}, subscribers {B,C}. A and B get DEFAULT and C gets RECOMMENDED.
     * Members are passed to the update even when they have no subscription yet.
     */
    private void resetSubscriptionType(@Nonnull final DBEntity entity, final ImmutableSet<PersonId> existingSubscribers)
    {
        final ImmutableSet<PersonId> members = _entityMemberService.getEntityMembersByEntityId(entity.getId())
            .stream()
            .map(EntityMemberWithPerson::getPersonId)
            .collect(ImmutableSet.toImmutableSet());

        final ImmutableSet<PersonId> nonMembers = Sets.difference(existingSubscribers, members).immutableCopy();

        updateSubscriptions(entity, members, SubscriptionType.DEFAULT);
        updateSubscriptions(entity, nonMembers, SubscriptionType.RECOMMENDED);
    }

    @Override
    public boolean visibleForAllPersons(@Nonnull final DBEntity entity)
    {
        // Visibility counts as all persons only when the VISIBILITY privacy selection contains the
        // authority name "LOGGED_IN".
        final ImmutableSet<String> authorities = getPrivacySelectedAuthorityNames(EntityItem.of(entity),
            DBPrivacyType.VISIBILITY);
        return authorities.contains("LOGGED_IN");
    }

    /**
     * Every given person gets SUBSCRIBED with the given type for this entity. An empty set
     * produces an empty multimap that is still passed to the DAO.
     */
    private void updateSubscriptions(@Nonnull final DBEntity entity, final ImmutableSet<PersonId> personIdsForTenant,
        final SubscriptionType subscriptionType)
    {
        final ImmutableSetMultimap.Builder<ItemId, PersonId> subscriptions = ImmutableSetMultimap.builder();
        personIdsForTenant.forEach(personId -> {
            subscriptions.put(entity.getId(), personId);
        });

        _likeDao.updateSubscriptions(subscriptions.build(), SubscriptionState.SUBSCRIBED, subscriptionType);
    }

    /**
     * Inserted rows take the entity's current tenant subscription type, so callers must set that
     * type before calling.
     */
    private void createSubscriptions(@Nonnull final DBEntity entity, final ImmutableSet<PersonId> personIdsForTenant)
    {
        final ImmutableSetMultimap.Builder<ItemId, PersonId> subscriptions = ImmutableSetMultimap.builder();
        personIdsForTenant.forEach(personId -> {
            subscriptions.put(entity.getId(), personId);
        });
        _likeDao.insertSubscriptions(subscriptions.build(), SubscriptionState.SUBSCRIBED, entity.getTenantSubscriptionType());
    }

    private boolean canBeSubscribed(@Nonnull final DBEntity entity)
    {
        final ImmutableSet<EntityType> entityTypesForApp = _entityTypeAppMappingService.getEntityTypesForApp(CoreApp.ARCHIVED_NEWS);
        return entityTypesForApp.contains(entity.getType());
    }

    private void checkModificationPermissions(@Nonnull final DBEntity fromDB, @Nonnull final DBEntity toSave,
        @Nonnull final AuthorizationCheckContextWithUserId authCtx)
    {
        // Each permission below is checked only when its part of the entity actually changes.
        final EntityItem entityItem = new EntityItem(fromDB);

        // modify title
        if (!fromDB.getName().equals(toSave.getName()))
        {
            authCtx.check(entityItem, StaticEntityAction.ENTITY_MODIFY_TITLE);
        }

        // modify tab settings
        final EntityTab newDefaultTab = toSave.getDefaultTab();
        // A null default tab in the update means "unchanged" and needs no permission.
        if (newDefaultTab != null && !newDefaultTab.equals(fromDB.getDefaultTab()))
        {
            authCtx.check(entityItem, StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS);
        }

        /*
         * modify parent list: The diff holds all entities whose link was either
         * added, or removed (or both, which then basically means that they have
         * changed).
         */
        final ImmutableSet<EntityId> parentEntityIdsToCheck = diffLinkedEntities(fromDB, toSave).toSet();
        // The diff is made over three views: any link, INHERITS_ADMIN links and INHERITS_MEMBERS
        // links. So a parent whose link stays but whose inheritance flag flips still counts as
        // changed. toSet removes ids that appear in more than one view.
        final Map<EntityId, DBEntity> changedParents = getByIds(parentEntityIdsToCheck);
        final ImmutableSet.Builder<Action> actions = ImmutableSet.builder();
        for (final EntityId id : parentEntityIdsToCheck)
        {
            // A changed parent id that cannot be loaded fails through
            // InvalidIdServiceException.check instead of being skipped.
            final EntityType parentType = InvalidIdServiceException.check(changedParents.get(id)).getType();
            actions.add(Actions.entityModifyParent(parentType));
        }
        // All parent actions are checked in one call. With no parent changes the action set is
        // empty.
        authCtx.check(entityItem, actions.build());
    }

    @Override
    public void updateTitle(final EntityId entityId, final String newTitle, final AuthorizationCheckContextWithUserId authCtx)
    {
        final DBEntity entity = getByIdNotNull(entityId);
        entity.setName(newTitle);
        updateEntity(authCtx, entity);
    }

    /**
     * A null entity is treated as having no links, so the diff then contains every link of the
     * other entity.
     */
    @Nonnull
    private static FluentIterable<EntityId> diffLinkedEntities(@Nullable final DBEntity entity1,
        @Nullable final DBEntity entity2)
    {
        final List<DBEntityLink> linkedEntities1 = entity1 != null ? entity1.getLinkedEntities() : null;
        final List<DBEntityLink> linkedEntities2 = entity2 != null ? entity2.getLinkedEntities() : null;

        return FluentIterable.from(ImmutableList.of(Predicates.<DBEntityLink> alwaysTrue(),
            DBEntityLink.INHERITS_ADMIN,
            DBEntityLink.INHERITS_MEMBERS)).transformAndConcat(new NullPermeableFunction<Predicate<DBEntityLink>, Set<EntityId>>()
            {
                @Override
                protected Set<EntityId> applySafe(final Predicate<DBEntityLink> predicate)
                {
                    return Sets.symmetricDifference(
                        linkedEntitiesToSet(linkedEntities1, predicate),
                        linkedEntitiesToSet(linkedEntities2, predicate));
                }
            });
    }

    @Nonnull
    private static ImmutableSet<EntityId> linkedEntitiesToSet(@Nullable final List<DBEntityLink> linkedEntities,
        @Nonnull final Predicate<DBEntityLink> predicate)
    {
        // Both null and empty lists give an empty set.
        if (CollectionUtil.isEmpty(linkedEntities))
        {
            return ImmutableSet.of();
        }
        return FluentIterable.from(linkedEntities)
            .filter(predicate)
            .transform(DBEntityLink::getLinkedEntityId)
            .toSet();
    }

    @Override
    public ImmutableSet<JucoConstraintViolation> validateEntityBaseData(final EntityBaseData baseData,
        final AuthorizationCheckContextWithUserId authCtx)
    {
        final DBEntity baseDataEntity = baseData.getEntity();
        final EntityId id = baseDataEntity.getId();

        // A base data entity without an id is new, so it is validated against itself. An existing
        // id must resolve, otherwise getByIdNotNull fails.
        final DBEntity originalEntity = id != null ? getByIdNotNull(id) : baseDataEntity;

        final DBEntity toValidate = enrichEntityWithNewBaseData(originalEntity, baseData);

        return validateDynamicAttributes(authCtx, toValidate);
    }

    private void checkDynamicAttributes(@Nonnull final AuthorizationCheckContextWithUserId authCtx,
        @Nonnull final DBEntity entity)
        throws JucoConstraintViolationException
    {
        JucoConstraintViolationException.check(validateDynamicAttributes(authCtx, entity));
    }

    @Nonnull
    private ImmutableSet<JucoConstraintViolation> validateDynamicAttributes(@Nonnull final AuthorizationCheckContextWithUserId authCtx,
        @Nonnull final DBEntity entity)
    {
        // wrap the entity to make sure the attributes are checked
        return _validator.validate(authCtx, new EntityWithDynamicAttributes(entity), Default.class, ServerGroup.class);
    }

    private void notifyMembersAboutEntityDataChangedIfNessary(final DBEntity oldEntity,
        final DBEntity newEntity,
        final DBPerson triggeringUser)
    {
        // Mails are skipped only when both the old and the new state lie in the past.
        if (!isEntityInThePast(newEntity) || !isEntityInThePast(oldEntity))
        {
            // Locations are compared trimmed and lower-cased, with null as "---". So "Berlin " and
            // "berlin" count as unchanged, and the normalized text is what appears in the mail.
            final String oldLocation = oldEntity.getLocation() == null ? "---" :
                oldEntity.getLocation().trim().toLowerCase();
            final String newLocation = newEntity.getLocation() == null ? "---" :
                newEntity.getLocation().trim().toLowerCase();

            final boolean isLocationChanged = !Objects.equal(oldLocation, newLocation);
            // A change of time zone alone counts as a duration change.
            final boolean isDurationChanged =
                !Objects.equal(oldEntity.getStartAt(), newEntity.getStartAt()) ||
                !Objects.equal(oldEntity.getEndAt(), newEntity.getEndAt()) ||
                !Objects.equal(oldEntity.getTimeZone(), newEntity.getTimeZone());

            // Each kind of change only triggers a mail when it is enabled in the config for this
            // entity type.
            final boolean sendMailToMember = (_entityConfig.notifyMemberOnLocationChangeActivated(newEntity.getType()) &&
                isLocationChanged) ||
                (_entityConfig.notifyMemberOnDurationTimeChangeActivated(newEntity.getType()) && isDurationChanged);

            if (sendMailToMember)
            {
                final ImmutableSet.Builder<PersonId> receivers = ImmutableSet.builder();
                final List<EntityMemberWithPerson> allEntityMembers = _entityMemberService.getEntityMembersByEntityId(
                    newEntity.getId());
                for (final EntityMember member : allEntityMembers)
                {
                    // Only members with member rights receive the mail; other entries in the
                    // member list are left out.
                    if (EntityMemberUtil.hasMemberRights(member))
                    {
                        receivers.add(member.getPersonId());
                    }
                }
                final MailTemplateContext context = new MailTemplateContext();

                _entityNotificationService.sendMembersNotifyMail(context, triggeringUser, newEntity, receivers.build(),
                    MailType.ENTITY_DATA_CHANGED, new EntityMemberNotificationService.MailI18nResolver()
                    {
                        @Override
                        public String getSubject(final String locale)
                        {
                            // The subject uses the old entity name, so a rename in the same update
                            // does not show up in it.
                            return _i18nService
                                .getEntityMailsByEntityType(oldEntity.getType(),
                                    locale)
                                .mailSubjectEntityDataChanged(
                                    oldEntity.getName());
                        }

                        @Override
                        public void addI18nDependedContextAttribute(final String locale,
                            final MailTemplateContext ctx)
                        {
                            final EntityConstants entityConstants = _i18nService
                                .getEntityConstantsByEntityType(newEntity.getType(),
                                    locale);
                            // Each changed field adds a "label: value" line. Old and new values go
                            // into separate context attributes, each resolved per locale.
                            final StringBuffer oldData = new StringBuffer();
                            final StringBuffer newData = new StringBuffer();
                            if (isLocationChanged)
                            {
                                oldData.append(entityConstants.location()).append(": ")
                                    .append(oldLocation).append("\n");
                                newData.append(entityConstants.location()).append(": ")
                                    .append(newLocation).append("\n");
                            }
                            if (isDurationChanged)
                            {
                                oldData.append(entityConstants.duration()).append(": ")
                                    .append(getLocalizedDurationString(oldEntity, locale))
                                    .append("\n");
                                newData.append(entityConstants.duration()).append(": ")
                                    .append(getLocalizedDurationString(newEntity, locale))
                                    .append("\n");
                            }
                            ctx.put(GlobalMailTemplateKeys.ENTITY_OLD_DATA, oldData.toString());
                            ctx.put(GlobalMailTemplateKeys.ENTITY_NEW_DATA, newData.toString());
                        }
                    });
            }
        }
    }

    @Override
    public String getLocalizedDurationString(final DBEntity entity, final String locale)
    {
        final DateWithoutTimezone startDate = entity.getStartAt();
        final DateWithoutTimezone endDate = entity.getEndAt();

        // Returns null unless both start and end are set.
        if (startDate != null && endDate != null)
        {
            // The entity's time zone is used only for types configured WITH_TIME_ZONE; otherwise
            // the duration is formatted without one.
            final boolean hasTimeZone =
                _entityConfig.getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.WITH_TIME_ZONE;
            final TimeZone timeZone = hasTimeZone ? entity.getTimeZone() : null;

            return Dates.formatDuration(_i18nService.dateFormatter(locale), startDate, endDate, timeZone);
        }
        return null;
    }

}
