/*
 * Manages person records. Saves go through command objects that are validated before an insert or
 * update. Deletion runs inside a transaction from the deletion service and rewrites the person
 * into an anonymous placeholder. Membership, contact, activation and deletion changes are turned
 * into server events, which are either collected and fired later or posted to the event bus at
 * once. Profile component lists are built from the config file's allowed positions; missing stored
 * components are created on demand, and each is marked visible according to the caller's
 * authorization context. Email changes use a signed, time-limited activation code, and Guava
 * event-bus subscriptions keep login and modify dates current.
 */
package de.braretix.onx.person.business.impl;

import static com.google.common.collect.ImmutableMap.toImmutableMap;
import static com.google.common.collect.ImmutableSet.toImmutableSet;

import com.ellebex.toro.account.business.VerificationCodeService;
import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.calendar.business.CalendarFeedWriteDataService;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.business.configfile.parser.ConfComponentType;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.ProfileModuleService;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.business.events.EntityParticipantCountDecreasedEvent;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonAuthenticatedEvent;
import de.braretix.onx.events.PersonBlockedStatusChangedEvent;
import de.braretix.onx.events.PersonDeactivatedEvent;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.events.PersonModifyDateChangedEvent;
import de.braretix.onx.events.PersonUpdatedEvent;
import de.braretix.onx.mail.business.MailServiceOld;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonBackupService;
import de.braretix.onx.person.business.PersonCommand;
import de.braretix.onx.person.business.PersonCommandVisitor;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.person.business.events.NewContactEvent;
import de.braretix.onx.person.business.events.PersonDataChangedEventByUser;
import de.braretix.onx.person.business.events.PersonNameChangedEvent;
import de.braretix.onx.person.business.events.RemoveContactEvent;
import de.braretix.onx.person.business.model.ProfileAllowedComponent;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.ProfileComponentInfo;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.onx.scim.persistence.ScimUserResourceMapper;
import de.braretix.onx.searchnew.integration.persistence.SearchFilterDAO;
import de.braretix.onx.secret.business.AESSecretKey;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.security.service.JucoPasswordEncoder;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.videolink.business.events.VideolinkCreatedEvent;
import de.braretix.permission.client.kafka.WaitForOffsets;

import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAmount;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class PersonServiceImpl implements ServerEventHandler, PersonService
{
  /**
   * Lifetime of a new-mail activation code, counted from the timestamp embedded in the code.
   * activateNewMail rejects a code only when now is strictly after request time plus one day, so a
   * code issued at 09:00 still works at exactly 09:00 the next day.
   */
  public static final Duration CHANGE_EMAIL_REQUEST_LIFETIME = Duration.ofDays(1);

  private static final Logger LOG = LoggerFactory.getLogger(PersonServiceImpl.class);

  /**
   * First name written over a deleted person's record by getDeletedUserForPerson; together with
   * DELETED_USER_LASTNAME the visible full name becomes a generic placeholder.
   */
  private static final String DELETED_USER_FIRSTNAME = "Deleted";

  private static final String DELETED_USER_LASTNAME = "User";

  /**
   * Actor id used when no real person triggers a deletion: dependent deletions and the scheduled
   * cleanups of deactivated persons pass it to the deletion service instead of a user id.
   */
  private static final PersonId DELETED_PERSON_ID = new PersonId(-1);

  /**
   * The length of the base64 encoded code to activate a new email address.
   */
  private static final int UPDATE_EMAIL_CODE_LENGTH = 48;

  /**
   * Global settings; read for the block-after-registration switch, the default language and the
   * default time zone.
   */
  @Autowired
  private Settings _settings;

  @Autowired
  private ProfileModuleService _moduleService;

  @Autowired
  private ConfigFileService _configFileService;

  @Autowired
  private TransactionHelper _transactionHelper;

  @Autowired
  private ItemService _itemService;

  @Autowired
  private StorageServerHelper _storageServerHelper;

  @Autowired
  private LanguageService _languageService;

  @Autowired
  private MailServiceOld _mailService;

  @Autowired
  private ProfileConfigService _profileConfig;

  /**
   * Runs the deletion transaction and supplies the DeleteAction that decides whether person data
   * is archived first.
   */
  @Autowired
  private DeletionService _deletionService;

  /**
   * Source of the person's entity memberships, which notifyPersonDeleted turns into membership and
   * admin change events.
   */
  @Autowired
  private EntityMemberService _entityMemberService;

  @Autowired
  private PersonBackupService _personBackupService;

  @Autowired
  private SearchFilterDAO _searchFilterDAO;

  @Autowired
  private VerificationCodeService _verificationCodeService;

  /**
   * Supplies the friend ids that receive NewContactEvent or RemoveContactEvent when a person is
   * activated, deactivated or deleted.
   */
  @Autowired
  private FriendsService _friendsService;

  @Autowired
  private CalendarFeedWriteDataService _calendarFeedWriteDataService;

  @Autowired
  private PersonSettingService _personSettingService;

  /**
   * Ends mobile sessions; called on deactivation, on blocking and when a person is marked as
   * deleted.
   */
  @Autowired
  private MobileLogoutService _mobileLogoutService;

  @Autowired
  private PersonTenantService _personTenantService;

  /**
   * Holds the chat email notification flag, which is stored outside this service and merged into
   * EmailNotificationSettingsBean.
   */
  @Autowired
  private ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

  @Autowired
  private ScimUserResourceMapper _scimUserResourceMapper;

  private final PersonDAO _personDAO;

  private final PersonReadWriteDataService _personReadWriteDataService;

  private final SecretService _secretService;

  private final PersonRoleService _personRoleService;

  private final I18nService _i18nService;

  private final JucoPasswordEncoder _passwordEncoder;

  private final PersonValidator _personValidator;

  /**
   * Receives events posted directly and the events fired by the collectors handed to notify
   * methods.
   */
  private final JCEventBus _eventBus;

  /**
   * Every "now" in this class is taken from this clock, including token expiry and the inactivity
   * cutoff, so time can be controlled through the injected Clock.
   */
  private final Clock _clock;

  /**
   * Only assigns fields; it must not call any method that uses the field-injected services,
   * because those are still null at this point.
   */
  @Autowired
  @ParametersAreNonnullByDefault
  public PersonServiceImpl(
      PersonDAO personDAO,
      PersonReadWriteDataService personReadWriteDataService,
      SecretService secretService,
      PersonRoleService personRoleService,
      I18nService i18nService,
      JucoPasswordEncoder passwordEncoder,
      PersonValidator personValidator,
      JCEventBus eventBus,
      Clock clock)
  {
    _personDAO = personDAO;
    _personReadWriteDataService = personReadWriteDataService;
    _secretService = secretService;
    _personRoleService = personRoleService;
    _i18nService = i18nService;
    _passwordEncoder = passwordEncoder;
    _personValidator = personValidator;
    _eventBus = eventBus;
    _clock = clock;
  }

  /**
   * Current instant from the injected clock as a java.util.Date, the type expected by the
   * modify-date and last-login writes.
   */
  @Deprecated
  @Nonnull
  private Date getNowAsUtilDate()
  {
    return Date.from(Instant.now(_clock));
  }

  /**
   * Current instant from the injected clock as a Joda DateTime; the single-millis constructor
   * places it in Joda's default time zone. Used as the timestamp for insertPerson and
   * updatePerson.
   */
  @Deprecated
  @Nonnull
  private DateTime getNowAsJodaTime()
  {
    return new DateTime(Instant.now(_clock).toEpochMilli());
  }

  /**
   * Stamps the modify date with now and posts PersonUpdatedEvent at once, not through a collector.
   * Callers must invoke it only after the change is persisted; deletion therefore defers it to the
   * after-commit callback.
   */
  private void handlePersonUpdate(@Nonnull final PersonId personId)
  {
    _personReadWriteDataService.updatePersonModifyDate(personId, getNowAsUtilDate());
    _eventBus.post(new PersonUpdatedEvent(personId));
  }

  /**
   * Adds the activation event first, then one NewContactEvent per friend. Whether the events fire
   * immediately or later depends on the collector passed in.
   */
  @Override
  public void notifyPersonActivated(final PersonId personId, final ServerEventCollector eventCollector)
  {
    eventCollector.add(new PersonActivatedEvent(personId));
    notifyContactsChanged(personId, false, eventCollector);
  }

  /**
   * Events go into the collector, but the mobile logout runs at once, even when the collector
   * holds events until a later commit.
   */
  @Override
  public void notifyPersonDeactivated(final PersonId personId, final ServerEventCollector eventCollector)
  {
    eventCollector.add(new PersonDeactivatedEvent(personId));
    notifyContactsChanged(personId, true, eventCollector);
    _mobileLogoutService.logoutFromMobileDevices(personId);
  }

  /**
   * The status event is recorded for both directions. Only blocking (blocked == true) sends the
   * report mail and logs the person out of mobile devices; unblocking just records the event.
   */
  @Override
  public void notifyPersonBlocked(final PersonId personId, final boolean blocked, final ServerEventCollector eventCollector)
  {
    eventCollector.add(new PersonBlockedStatusChangedEvent(personId, blocked));
    if (blocked) {
      _mailService.sendReportBlockedUserMail(personId);
      _mobileLogoutService.logoutFromMobileDevices(personId);
    }
  }

  /**
   * Must run while the person's data and memberships are still readable, because it reads the
   * tenant id and every membership. deletePersonInternal therefore calls it before the deletion
   * transaction overwrites the record.
   */
  @Override
  public void notifyPersonDeleted(final PersonId personId, final ServerEventCollector eventCollector)
  {
    final DBPerson deletedPerson = getPersonById(personId);
    // If the person can no longer be found, the event carries a null tenant id instead of failing.
    eventCollector.add(new PersonDeletedEvent(personId, deletedPerson != null ? deletedPerson.getTenantId() : null));
    final List<EntityMemberWithEntityType> memberships = _entityMemberService.getEntityMembershipsByPersonId(personId);
    for (final EntityMember member : memberships) {
      // The old-roles multimap holds only this one person and its roles for the given entity; the
      // new-roles side stays empty, which expresses that every role is removed.
      final ImmutableSetMultimap.Builder<PersonId, EntityMemberRole> oldRoles = ImmutableSetMultimap.builder();
      oldRoles.putAll(member.getPersonId(), member.getRoles());

      final ImmutableSetMultimap<PersonId, EntityMemberRole> noRolesAnymore = ImmutableSetMultimap.of();
      eventCollector.add(new EntityMembershipChangedEvent(member.getEntityId(), noRolesAnymore, oldRoles.build(), true));

      // Admins and co-admins additionally get an admin change event whose new role set is empty
      // and whose old set is the roles they held.
      if (EntityMemberUtil.isAdminOrCoAdmin(member)) {
        final ImmutableSet<EntityMemberRole> newAdmin = EntityMemberRoles.EMPTY;
        eventCollector.add(new EntityAdminChangedEvent(member.getEntityId(), member.getPersonId(), newAdmin, member.getRoles()));
      }
    }

    // One participant-count event covers all entities at once. Duplicate entity ids collapse in
    // the set, and a person without memberships still produces an event with an empty set.
    final ImmutableSet<EntityId> entities = memberships.stream().map(EntityMember.GET_ENTITY_ID).collect(toImmutableSet());
    eventCollector.add(new EntityParticipantCountDecreasedEvent(entities));
    notifyContactsChanged(personId, true, eventCollector);
  }

  /**
   * Emits one event per friend id: RemoveContactEvent when contactRemoved is true, otherwise
   * NewContactEvent. A person without friends produces no events.
   */
  private void notifyContactsChanged(
      @Nonnull final PersonId personId,
      final boolean contactRemoved,
      @Nonnull final ServerEventCollector serverEventCollector)
  {
    final ImmutableSet<PersonId> friends = _friendsService.getFriendIdsOfId(personId);
    for (final PersonId friend : friends) {
      final ServerEvent event;
      if (contactRemoved) {
        event = new RemoveContactEvent(personId, friend);
      } else {
        event = new NewContactEvent(personId, friend);
      }
      serverEventCollector.add(event);
    }
  }

  /**
   * Posts the profile-change event straight to the bus. oldPerson is null when a person was just
   * inserted.
   */
  private void feedProfileChanged(
      @Nullable final DBPerson oldPerson,
      @Nonnull final DBPerson newPerson)
  {
    _eventBus.post(new PersonDataChangedEventByUser(oldPerson, newPerson));
  }

  /**
   * Returns null for an unknown id; the callers in this class check for that or use
   * getPersonByIdNotNull.
   */
  @Override
  public DBPerson getPersonById(PersonId personId)
  {
    return _personReadWriteDataService.getPersonById(personId);
  }

  /**
   * Wraps the lookup in InvalidIdServiceException.check. Callers use this variant wherever a
   * missing person must not let the operation continue.
   */
  @Override
  public DBPerson getPersonByIdNotNull(PersonId personId)
  {
    return InvalidIdServiceException.check(getPersonById(personId));
  }

  @Override
  public ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds)
  {
    return _personReadWriteDataService.getPersonsByIds(personIds);
  }

  @Override
  public List<PersonId> getPersonIdsByRole(List<String> roleNames)
  {
    return _personReadWriteDataService.getPersonIdsByRole(roleNames);
  }

  @Override
  public void deleteOwnPerson(AuthorizationCheckContextWithUserId authCtx, String password)
  {
    // Deleting the own account needs the current password; a person without one cannot confirm.
    final DBPerson person = getPersonByIdNotNull(authCtx.getUserId());
    // The null check runs first, so the encoder is never asked to match against a missing hash.
    // Both a missing hash and a wrong password end in the same exception, so the caller cannot
    // tell them apart.
    if (person.getPasswordHash() == null || !_passwordEncoder.matches(password, person.getPasswordHash())) {
      throw new WrongPasswordException();
    }
    // The private overload still checks PERSON_DELETE against the person's own profile; a correct
    // password alone does not grant deletion.
    deleteOwnPerson(authCtx);
  }

  /**
   * The person acts as both target and actor of the deletion.
   */
  private void deleteOwnPerson(AuthorizationCheckContextWithUserId authCtx)
  {
    final PersonId personId = authCtx.getUserId();
    authCtx.check(personId.asProfileId(), StaticAction.PERSON_DELETE);
    // The after-commit callback runs right away, once the deletion transaction has returned,
    // firing the collected events and updating the modify date.
    deletePersonInternal(personId, authCtx.getUserId())
        .afterCommit();
  }

  /**
   * Administrative deletion without a password; permission is checked against the target's
   * profile, and the acting user is recorded as the actor.
   */
  @Override
  public void deleteOtherPerson(final PersonId personId, AuthorizationCheckContextWithUserId authCtx)
  {
    authCtx.check(personId.asProfileId(), StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD);
    deletePersonInternal(personId, authCtx.getUserId())
        .afterCommit();
  }

  /**
   * The caller needs MANAGE on every tenant the person belongs to, and also the global
   * password-less delete action. Tenant ids are converted to item ids through their string form so
   * they can be checked as items.
   */
  @Override
  public void deleteOtherPersonFromAllTenants(PersonId personId, AuthorizationCheckContextWithUserId authCtx)
  {
    ImmutableSet<ItemId> tenantIdsAsItemIds = _personTenantService.getTenantIdsForPerson(personId).stream()
        .map(id -> ItemId.parse(id.asString())).collect(toImmutableSet());
    ImmutableSet<StaticPermissionAction> manage = ImmutableSet.of(StaticPermissionAction.MANAGE);
    authCtx.check(tenantIdsAsItemIds, manage);
    authCtx.check(StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD);

    deletePersonInternal(personId, authCtx.getUserId())
        .afterCommit();
  }

  /**
   * Each person is deleted in its own transaction with DELETED_PERSON_ID as the actor. The
   * after-commit callbacks are attached to the deletion context instead of being run here, so the
   * events fire whenever that context runs its callbacks.
   */
  @Override
  public void deleteDependentPersons(Set<PersonId> personIds, DeletionContext deletionContext)
  {
    personIds.forEach(id -> {
      DeleteTransactionCallback deleteTransactionCallback = deletePersonInternal(id, DELETED_PERSON_ID);
      deletionContext.attach(deleteTransactionCallback);
    });
  }

  /**
   * The order matters: deletion events are collected while memberships and tenant are still
   * readable, then the transaction overwrites the person, and only the returned callback fires the
   * events and updates the modify date. If the transaction throws, no callback is returned and the
   * collected events are never fired. The events are also lost if a caller drops the callback.
   */
  private DeleteTransactionCallback deletePersonInternal(@Nonnull final PersonId personId, @Nonnull final PersonId actorId) {
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
    notifyPersonDeleted(personId, eventCollector);
    _deletionService.deleteInTransactionWithDeleteAction(
        personId.asProfileId(), actorId, new TransactionCallbackWithDeleteAction<Object>()
        {
          @Override
          public Object doInTransactionWithDeleteAction(TransactionStatus status, DeleteAction deleteAction)
          {
            // Runs inside the deletion transaction, so archive, overwrite and cleanup commit or
            // roll back together. The value returned is not used by this method.
            markPersonAsDeleted(personId, deleteAction);
            return this;
          }
        });

    return () -> {
      eventCollector.fireEvents(_eventBus);
      handlePersonUpdate(personId);
    };
  }

  /**
   * Archiving happens first, while the original data still exists; the DeleteAction id ties the
   * archive to this deletion. Then the record is overwritten with the placeholder and flagged
   * deleted, and dependent data is removed: stored search filters, the iCal access token and
   * home-screen apps. Finally mobile sessions are ended.
   */
  private void markPersonAsDeleted(final PersonId personId,
      DeleteAction deleteAction)
  {
    if (deleteAction.isArchiveData()) {
      _personBackupService.archivePerson(personId, deleteAction.getId());
    }

    // The placeholder is written with the current time as its update timestamp.
    _personReadWriteDataService.updatePerson(getDeletedUserForPerson(personId), getNowAsJodaTime());
    _personDAO.markAsDeleted(personId);
    _searchFilterDAO.deleteStoredSearchFilterByPersonId(personId);
    _calendarFeedWriteDataService.invalidateICalAccessToken(personId);
    _personSettingService.deleteHomeScreenApps(personId);
    _mobileLogoutService.logoutFromMobileDevices(personId);
  }

  /**
   * Builds a placeholder that keeps only the person's id. The name becomes the deleted-user pair,
   * and contact data, titles, birthday and password hash are cleared. Birthday visibility is set
   * to NONE and the person is blocked. With a null hash, a later deleteOwnPerson call for this id
   * always ends in WrongPasswordException.
   */
  @Nonnull
  private static DBPerson getDeletedUserForPerson(@Nonnull final PersonId personToDelete) {
    final DBPerson deletePerson = new DBPerson();
    deletePerson.setFirstName(DELETED_USER_FIRSTNAME);
    deletePerson.setLastName(DELETED_USER_LASTNAME);
    deletePerson.setActive(true);
    deletePerson.setEmail(null);
    deletePerson.setAdditionalTitle(null);
    deletePerson.setNewmail(null);
    deletePerson.setBirthdayVisibility(BirthdayVisibility.NONE);
    deletePerson.setBirthday(null);
    deletePerson.setBlocked(true);
    deletePerson.setTitle(null);
    deletePerson.setPasswordHash(null);
    deletePerson.setId(personToDelete);
    // The last login date is replaced by a freshly constructed DateWithoutTimezone, so the real
    // value is not kept.
    deletePerson.setLastLoginDate(new DateWithoutTimezone());
    return deletePerson;
  }

  /**
   * The validator compares the new state with the stored one. A null or empty result means valid;
   * otherwise every collected error, grouped by key, is thrown together.
   */
  private void validatePerson(DBPerson person, DBPerson oldPerson) throws ValidatableException
  {
    final Map<String, Collection<ValidationError>> validationErrors = _personValidator.validate(person, oldPerson);

    // handle errors
    if (validationErrors != null && !validationErrors.isEmpty()) {
      throw new ValidatableException(validationErrors);
    }
  }

  /**
   * Builds the component infos for this single person. For an unknown person the multimap returns
   * an empty list, so the result is false. Visibility is decided per profile, not per component,
   * so this is true only when the profile is readable in the given context and a component of that
   * type is allowed and present.
   */
  @Override
  public boolean isProfileComponentVisible(final PersonId personId, final ComponentType componentType, AuthorizationCheckContext authorizationContext)
  {
    final List<ProfileComponentInfo> profileComponentInfos = getProfileComponentInfos(
        ImmutableSet.of(personId),
        authorizationContext)
        .get(personId);
    // Iterables.find with a default returns null instead of throwing when no component has the
    // requested type.
    final ProfileComponentInfo componentInfo = Iterables.find(profileComponentInfos,
        info -> info != null && info.getComponentData().getComponentType() == componentType,
        null);
    return componentInfo != null && componentInfo.getComponentData().isVisible();
  }

  /**
   * Produces a person × component-type table of module models, holding only components whose
   * profile is readable. A component whose module lookup throws InvalidIDException is logged and
   * left out, so one bad component does not fail the whole table.
   */
  @Override
  public ImmutableTable<PersonId, ComponentType, ComponentModel> getVisibleComponents(
      final Map<PersonId, ProfileItem> persons,
      SearchAuthorizationCheckContext authorizationContext)
  {
    final ImmutableTable.Builder<PersonId, ComponentType, ComponentModel> res = ImmutableTable.builder();
    final ImmutableListMultimap<PersonId, ProfileComponentInfo> profileComponentInfos = getProfileComponentInfos(
        persons.keySet(),
        authorizationContext);

    for (final Entry<PersonId, ProfileItem> curPerson : persons.entrySet()) {
      // Persons in the input map with no component infos, for example because no DBPerson exists
      // for them, contribute no cells.
      for (final ProfileComponentInfo profileComponentInfo : profileComponentInfos.get(curPerson.getKey())) {
        final DBProfileComponent profileComponent = profileComponentInfo.getComponentData();
        try {
          if (profileComponent.isVisible()) {
            ComponentModel componentModel = convertToComponentModel(curPerson.getValue(), profileComponent, authorizationContext);
            res.put(curPerson.getKey(), profileComponent.getComponentType(), componentModel);
          }
        }
        catch (final InvalidIDException e) {
          LOG.error("Invalid Id for person component " + profileComponent.getComponentType().name(), e);
        }
      }
    }
    return res.build();
  }

  /**
   * Loads the stored components, the allowed components from the config, the profile items and the
   * readable profiles in bulk, then walks each profile's allowed components in config order.
   * Missing stored components are created on the fly. Position, order and visibility are
   * overwritten on the returned objects from the config and the authorization check; these changes
   * are not saved.
   */
  @Override
  public ImmutableListMultimap<PersonId, ProfileComponentInfo> getProfileComponentInfos(
      final Set<PersonId> personIds,
      final AuthorizationCheckContext authCtx)
  {
    final ImmutableListMultimap.Builder<PersonId, ProfileComponentInfo> res = ImmutableListMultimap.builder();
    final ImmutableListMultimap<PersonId, DBProfileComponent> profileComponents = _personReadWriteDataService.getProfileComponentsByIds(personIds);
    final ImmutableListMultimap<PersonId, ProfileAllowedComponent> allowedComponents = getProfileAllowedComponents(personIds);
    final ImmutableMap<PersonId, ProfileItem> profileItems = getProfileItemsByPersonIds(personIds);
    // filterRoles keeps the profile ids whose read role the context grants; every component of
    // such a profile is marked visible.
    final ImmutableSet<ProfileId> visibleProfiles = authCtx.filterRoles(personIds.stream().map(ProfileReadRole::of).collect(toImmutableSet()));
    // The loop runs over profile items, so a requested person id without a person record gets no
    // entries at all.
    for (final ProfileItem item : profileItems.values()) {
      final PersonId curPersonId = item.getId().asPersonId();
      final boolean profileVisible = visibleProfiles.contains(item.getId());
      // Indexes stored components by type; Maps.uniqueIndex throws IllegalArgumentException if two
      // stored components of one person share a type.
      final ImmutableMap<ComponentType, DBProfileComponent> profileComponentsMap = Maps.uniqueIndex(profileComponents.get(curPersonId), DBProfileComponent.TO_COMPONENT_TYPE);
      // order counts only the components actually added to the result. Example: allowed A, B, C
      // where creating B fails gives A order 0 and C order 1.
      int order = 0;
      final ImmutableList<ProfileAllowedComponent> curAllowedComponents = allowedComponents.get(curPersonId);
      for (final ProfileAllowedComponent allowed : curAllowedComponents) {
        final ComponentType componentType = allowed.getComponentType();
        DBProfileComponent profileComponent = profileComponentsMap.get(componentType);
        // No stored row for an allowed type: a component and its module are created and saved in
        // their own transaction, using the current order and the configured position.
        if (profileComponent == null) {
          final DBProfileComponent newComponent = new DBProfileComponent();
          newComponent.setComponentType(componentType);
          newComponent.setOrder(order);
          newComponent.setPosition(allowed.getPosition());
          newComponent.setParentId(curPersonId);
          profileComponent = newComponent;
          try {
            // The collector holds the module-creation events until the transaction has completed.
            final CollectingServerEventCollector collector = new CollectingServerEventCollector();
            _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult()
            {

              @Override
              protected void doInTransactionWithoutResult(TransactionStatus status)
              {
                _personReadWriteDataService.saveProfileComponent(newComponent);
                _moduleService.create(newComponent.getComponentType(), item, collector);
              }
            });
            // Reached only when the transaction returned normally, so events for a rolled-back
            // creation are never fired.
            collector.fireEvents(_eventBus);
          }
          catch (final RuntimeException e) {
            LOG.error("Error while creating profile component data for component type " + newComponent.getComponentType().name(), e);
            // A failed creation is logged and skipped without incrementing order, so the next
            // component takes its place in the numbering.
            continue;
          }
        }
        // Config position and running order always win over stored values; these setters change
        // only the in-memory objects handed back.
        profileComponent.setPosition(allowed.getPosition());
        profileComponent.setOrder(order);
        profileComponent.setVisible(profileVisible);

        final ProfileComponentInfo profileComponentInfo = new ProfileComponentInfo();
        profileComponentInfo.setComponentData(profileComponent);
        res.put(curPersonId, profileComponentInfo);
        ++order;
      }
    }
    return res.build();
  }

  /**
   * Returns all components that are allowed for profiles of given person ids.
   * The components are always retrieved from the config file.
   */
  @Nonnull
  private ImmutableListMultimap<PersonId, ProfileAllowedComponent> getProfileAllowedComponents(
      @Nonnull final Set<PersonId> personIds)
  {
    // Loads the profile items itself, because the config lookup needs the item rather than the id.
    final ImmutableMap<PersonId, ProfileItem> profileItems = getProfileItemsByPersonIds(personIds);

    return getProfileAllowedComponents(profileItems);
  }

  /**
   * Reads the config file once and, for each profile, asks for the component positions configured
   * under a path built from that profile. Each position/type pair becomes one allowed component
   * keyed by the person id, in the multimap's iteration order.
   */
  private ImmutableListMultimap<PersonId, ProfileAllowedComponent> getProfileAllowedComponents(final ImmutableMap<PersonId, ProfileItem> profileItems)
  {
    final ImmutableListMultimap.Builder<PersonId, ProfileAllowedComponent> result = ImmutableListMultimap.builder();

    final ConfFile configFile = _configFileService.getConfigFile();
    for (final ProfileItem profileItem : profileItems.values()) {
      final ListMultimap<ComponentPosition, ConfComponentType> positions =
          configFile.getComponentPosition(Path.builder().add(profileItem).build());
      for (final Entry<ComponentPosition, ConfComponentType> entry : positions.entries()) {
        final ComponentPosition p = entry.getKey();
        final ConfComponentType t = entry.getValue();
        result.put(profileItem.getId().asPersonId(), new ProfileAllowedComponent(t.getComponentType(), p));
      }
    }

    return result.build();
  }

  /**
   * Collects the person-role configuration string of every available language; the anonymous
   * function passes a null constants object through as a null string.
   */
  @Override
  public MultiLangBook getRolesTranslation()
  {
    return getTranslation(new Function<ProfileConstants, String>() {

      @Override
      public String apply(final ProfileConstants constants)
      {
        return constants != null ? constants.personRoles() : null;
      }
    });
  }

  /**
   * Resolves every known role term for one locale and returns a term-to-text map for the client.
   * Language.of(locale) is evaluated again for each term.
   */
  @Override
  public PersonRolesClientTranslation getRolesTranslation(String locale) {
    ImmutableMap.Builder<String, String> translatedTerms = ImmutableMap.builder();
    MultiLangBook rolesTranslation = getRolesTranslation();
    for (String term: rolesTranslation.getAllTerms()) {
      translatedTerms.put(term, rolesTranslation.getI18n(term).getFor(Language.of(locale)));
    }
    return new PersonRolesClientTranslation(translatedTerms.build());
  }

  /**
   * Creates a ProfileConstants proxy per available language, extracts one configuration string and
   * parses it into Translations. Collections2.transform returns a lazy view, so the parsing runs
   * only while the stream below iterates it, and it would run again on a second iteration.
   */
  @Nonnull
  private MultiLangBook getTranslation(
      @Nonnull final Function<ProfileConstants, String> extractConfigurationString)
  {
    final Collection<String> locales = _i18nService.getAvailableLanguages();
    final Collection<Translations> translations = Collections2.transform(locales, new Function<String, Translations>()
    {
      @Override
      public Translations apply(final String languageId)
      {
        final ProfileConstants profileConstants = _i18nService.createProxy(ProfileConstants.class, languageId);

        final String configurationString = extractConfigurationString.apply(profileConstants);
        try {
          return new Translations(Language.of(languageId), configurationString);
        }
        catch (final ConfigErrorException | IllegalArgumentException e) {
          // A language whose string cannot be parsed is logged and dropped instead of failing the
          // whole book.
          LOG.warn("Translations for language " + languageId + " dynamic fields are invalid: ", e);
          return null;
        }
      }
    });

    // Removes the null entries produced by failed languages, so the book holds only languages that
    // parsed.
    final List<Translations> nonEmptyTransl = translations.stream()
        .filter(Objects::nonNull)
        .collect(ImmutableList.toImmutableList());
    return new MultiLangBook(nonEmptyTransl);
  }

  /**
   * Loads the module data with the caller's search authorization and wraps it with a position
   * config built from the component's type, position and order. The model is keyed by the
   * component's parent person as a profile id.
   */
  @Nonnull
  private ComponentModel convertToComponentModel(
      @Nonnull final ProfileItem profile,
      @Nonnull final DBProfileComponent component,
      @Nonnull final SearchAuthorizationCheckContext authorizationContext)
  throws InvalidIDException
  {
    final ModuleData moduleData = _moduleService.getModule(authorizationContext, profile, component.getComponentType());
    final ComponentPositionConfig componentPositionConfig = new ComponentPositionConfig(component.getComponentType(), component.getPosition(), component.getOrder(),
        true, ImmutableSet.of(), ImmutableSet.of(), null);
    return new ComponentModel(component.getParentId().asProfileId(), componentPositionConfig, moduleData);
  }

  /**
   * Returns early when there is no image. Otherwise the image reference is cleared through
   * savePerson, with validation and a feed message. The file name read beforehand is used to
   * delete the file from storage only after the save succeeds; a ValidatableException leaves the
   * file in place.
   */
  @Override
  public void removeImage(final PersonId loggedInUserId) throws ValidatableException
  {
    final DBPerson person = getPersonByIdNotNull(loggedInUserId);

    // don't delete anything if no image exists
    if (person.getImage() == null) {
      return;
    }

    savePerson(
        loggedInUserId,
        new PersonUpdateCommand()
        {
          @Override
          public DBPerson execute(final DBPerson object)
          {
            object.setImage(null);
            return object;
          }
        },
        FeedMessageControl.GENERATE_FEED_MESSAGE);

    _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), person.getImage());
  }

  /**
   * Performs no permission check of its own. The result is read after activation, so with
   * block-after-registration enabled the person is blocked by then and the result is
   * ACCOUNT_BLOCKED.
   */
  @Override
  public AccountActivationResult activateAccountById(final PersonId personId)
  {
    final DBPerson activatedPerson = updateAccountActivated(personId, true);
    return activatedPerson.isBlocked() ?
        AccountActivationResult.ACCOUNT_BLOCKED : AccountActivationResult.READY_FOR_LOGIN;
  }

  /**
   * Checks PERSON_ACTIVATE on the target profile before changing the flag in either direction.
   */
  @Override
  public void setAccountActivated(
      final PersonId personId,
      final boolean activated,
      final AuthorizationCheckContext authorizationContext)
  {
    authorizationContext.check(personId.asProfileId(), StaticAction.PERSON_ACTIVATE);
    updateAccountActivated(personId, activated);
  }

  /**
   * Does nothing and fires no events when the flag already has the requested value. Otherwise it
   * writes the flag, possibly blocks the person, re-reads the record and fires events at once.
   * Only activation produces a profile-change feed event.
   */
  @Nonnull
  private DBPerson updateAccountActivated(
      @Nonnull final PersonId personId,
      final boolean activated)
  {
    final DBPerson oldPerson = getPersonByIdNotNull(personId);

    if (oldPerson.isActive() == activated) {
      return oldPerson;
    }

    _personReadWriteDataService.updatePersonActivated(personId, activated);
    if (activated && _settings.isBlockUserAfterRegistrationEnabled()) {
      // Blocking uses the everything-allowed context, so it needs no permission from the caller.
      // It applies to every change from inactive to active while the setting is on, and sends the
      // blocked mail and mobile logout through setPersonBlocked.
      setPersonBlocked(personId, true, EverythingAllowedAuthorizationCheckContext.INSTANCE);
    }

    // Re-read after all writes, so the returned person and the feed event show the final active
    // and blocked state.
    final DBPerson updatedPerson = getPersonByIdNotNull(personId);

    if (activated) {
      notifyPersonActivated(personId, new ImmediatelyFiringServerEventCollector(_eventBus));
    } else {
      notifyPersonDeactivated(personId, new ImmediatelyFiringServerEventCollector(_eventBus));
    }
    if (activated) {
      feedProfileChanged(oldPerson, updatedPerson);
    }

    return updatedPerson;
  }

  @Override
  public void changeLanguageForUser(final PersonId personId, String languageCode)
  {
    final String toChangeLanguageCode;
    // A code not in the available list is replaced by the configured default; for example, an
    // unsupported code such as "xx" stores the default language.
    if (!_languageService.getAvailableLanguageCode().contains(languageCode)) {
      toChangeLanguageCode = _settings.defaultLanguage();
    } else {
      toChangeLanguageCode = languageCode;
    }
    try {
      savePerson(
          personId,
          new PersonUpdateCommand()
      {
        @Override
        public DBPerson execute(final DBPerson person)
        {
          person.setLanguageId(toChangeLanguageCode);
          return person;
        }
      },
      FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
    } catch (final ValidatableException e) {
      LOG.error("Could not change language: ", e);
    }
  }

  /**
   * The HMAC covers the request millis, the person id and the UTF-8 bytes of the new address. The
   * returned code carries only millis, id and HMAC, big-endian as ByteBuffer writes by default, so
   * a verifier must take the address from the person's stored pending mail. Example: a 10-byte
   * address gives a 26-byte HMAC input and a code of 16 bytes plus the HMAC.
   */
  @Nonnull
  private byte[] codeForActivateNewMail(final long date, final  long uid, @Nonnull final String newMail) {
    // The cast requires the secret service to hold an HMAC key under this name.
    final HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.ACTIVATE_NEW_EMAIL_SECRET);
    final byte[] mailBytes = newMail.getBytes(Charsets.UTF_8);
    final byte[] codeData = ByteBuffer.allocate(16 + mailBytes.length).putLong(date).putLong(uid).put(mailBytes).array();
    final byte[] hmac = HMacUtil.computeHMac(codeData, secret);
    final ByteBuffer checkCode = ByteBuffer.allocate(16 + hmac.length).putLong(date).putLong(uid).put(hmac);
    return checkCode.array();
  }

  @Override
  public boolean activateNewMail(final String code) {
    // Any code of another length is rejected before decoding.
    if (code.length() != UPDATE_EMAIL_CODE_LENGTH) {
      return false;
    }
    final byte[] decoded = Base64Util.decode(code);
    final ByteBuffer bufferedCode = ByteBuffer.wrap(decoded);
    // The first 8 bytes are the request time in epoch millis, turned into a local date-time in the
    // system default zone.
    final LocalDateTime requestDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(bufferedCode.getLong()), ZoneId.systemDefault());
    final LocalDateTime now = LocalDateTime.now(_clock);
    // Expired codes are rejected before any lookup; a request at 09:00 fails from 09:00:00.001 the
    // next day on.
    if (now.isAfter(requestDate.plus(CHANGE_EMAIL_REQUEST_LIFETIME))) {
      return false;
    }
    // The next 8 bytes are the person id; an unknown person or one without a pending address
    // yields false.
    final PersonId uid = new PersonId(bufferedCode.getLong());
    final DBPerson person = getPersonById(uid);
    if (person == null) {
      return false;
    }
    final String newMail = person.getNewmail();
    if (StringUtils.isBlank(newMail)) {
      return false;
    }
    // Recomputed from the currently pending address, so a code issued for an earlier pending
    // address stops matching once newmail changes.
    final byte[] calculated = codeForActivateNewMail(
        Instant.from(requestDate.atZone(ZoneId.systemDefault())).toEpochMilli(),
        uid.getId(),
        newMail);

    // Arrays.equals also compares lengths, so the decoded code must have exactly the computed
    // layout, with no extra bytes.
    if (Arrays.equals(calculated, decoded)) {
      try {
        // Promotes the pending address to the active email; a validation failure is logged and
        // reported as false.
        setNewEmail(person, person.getNewmail());
        return true;
      } catch (ValidatableException e) {
        LOG.error("Could not set new mail:", e);
        return false;
      }
    }
    return false;
  }

  /**
   * Loads the person, failing for an unknown id, and promotes the given address directly without
   * any code check.
   */
  @Override
  public void setNewEmail(final PersonId person, String newmail) throws ValidatableException {
    setNewEmail(getPersonByIdNotNull(person), newmail);
  }
  /**
   * Mutates the passed person, making the new address active and clearing the pending one, and
   * saves through a command that ignores the freshly loaded record and returns this object.
   * savePerson therefore validates the new address against the stored state. If validation fails,
   * the passed object stays modified.
   */
  private void setNewEmail(@Nonnull final DBPerson person, @Nonnull String newmail) throws ValidatableException {
    person.setEmail(newmail);
    person.setNewmail(null);
    savePerson(
        person.getId(),
        new PersonUpdateCommand()
    {
      @Override
      public DBPerson execute(final DBPerson object)
      {
        return person;
      }
    },
    FeedMessageControl.GENERATE_FEED_MESSAGE);
  }

  @Override
  public DBPerson getPersonByHash(final String hash)
  {
    // A hash that matches no person gives null, not an exception.
    final PersonId pid = _personDAO.getPersonIdByHash(hash);
    if (pid == null) {
      return null;
    }
    return getPersonById(pid);
  }

  @Override
  public DBPerson getPersonByEmail(final String email)
  {
    // Looks up only the confirmed address; null when no person has it.
    final PersonId personId = _personReadWriteDataService.getPersonIdByEmail(email);
    return personId != null ? getPersonById(personId) : null;
  }

  @Override
  public DBPerson getPersonByEmailOrNewmail(final String email)
  {
    // Matches either the active or the pending address of a person.
    final PersonId personId = _personDAO.getPersonIdByEmailOrNewmail(email);
    return personId != null ? getPersonById(personId) : null;
  }

  @Override
  public ImmutableMap<String, PersonId> isEmailRegistered(final Set<String> emails)
  {
    return _personDAO.getPersonIdsByEmails(emails);
  }

  /**
   * Each authentication writes the clock's current time as the last login date; several events may
   * be handled concurrently.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onPersonAuthenticated(@Nonnull final PersonAuthenticatedEvent ev)
  {
    updateLastLoginDate(ev.getPersonId(), getNowAsUtilDate());
  }

  @Override
  public void updateLastLoginDate(final PersonId userId, Date date) {
    _personDAO.updateLastLoginDate(userId, date);
  }

  /**
   * Validates the requested names against the stored account settings before changing anything. It
   * compares four name fields and saves, then stamps the modify date and posts a feed event.
   * PersonNameChangedEvent is posted only when at least one of the four fields differed.
   */
  @Override
  public void updateNameSettings(final PersonId userId, final NameSettings settings, boolean generateFeedMessage)
      throws ValidatableException
  {
    final DBAccountSettings dbSettings = _personReadWriteDataService.getAccountSettingsByPersonId(userId);

    final Map<String, Collection<ValidationError>> validationErrors = _personValidator.validate(userId, settings, dbSettings);

    // handle errors
    if (validationErrors != null && !validationErrors.isEmpty()) {
      throw new ValidatableException(validationErrors);
    }

    boolean visibleFieldsChanged = false;

    // StringUtils.equals is null-safe: null against null counts as unchanged, while null against
    // "" counts as a change.
    if (!StringUtils.equals(dbSettings.getFirstName(), settings.getFirstName())) {
      dbSettings.setFirstName(settings.getFirstName());
      visibleFieldsChanged = true;
    }
    if (!StringUtils.equals(dbSettings.getLastName(), settings.getLastName())) {
      dbSettings.setLastName(settings.getLastName());
      visibleFieldsChanged = true;
    }
    if(!StringUtils.equals(dbSettings.getTitle(), settings.getTitle())) {
      dbSettings.setTitle(settings.getTitle());
      visibleFieldsChanged = true;
    }
    if(!StringUtils.equals(dbSettings.getAdditionalTitle(), settings.getAdditionalTitle())) {
      dbSettings.setAdditionalTitle(settings.getAdditionalTitle());
      visibleFieldsChanged = true;
    }

    // Read before writing so the feed event can compare the old state with the new one.
    final DBPerson oldPerson = getPersonById(userId);

    _personDAO.updateAccountSettings(dbSettings);
    handlePersonUpdate(userId);

    final DBPerson updatedPerson = getPersonByIdNotNull(userId);
    feedProfileChanged(oldPerson, updatedPerson);
    if (visibleFieldsChanged) {
      _eventBus.post(new PersonNameChangedEvent(userId));
    }
  }

  /**
   * Validates against the stored settings, hashes a new password if one is given, and records the
   * requested address only as pending newmail. The active email changes only later, through the
   * activation code.
   */
  @Override
  public void updateEmailOrPasswordInAccountSettings(final DBAccountSettings settings) throws ValidatableException
  {
    final PersonId personId = settings.getPersonId();
    final DBAccountSettings dbSettings = _personReadWriteDataService.getAccountSettingsByPersonId(personId);

    final ImmutableListMultimap<String, ValidationError> validationErrors = _personValidator.validate(settings, dbSettings);

    if (!validationErrors.isEmpty()) {
      throw new ValidatableException(validationErrors);
    }

    if (settings.getNewPassword() != null) {
      // Only the encoded form reaches the settings object; a null new password leaves the stored
      // one untouched.
      dbSettings.setNewPassword(_passwordEncoder.encode(settings.getNewPassword()));
    }

    final DBPerson oldPerson = getPersonById(personId);

    // The pending address is always overwritten, so a null newmail clears an earlier pending
    // request.
    String newmail = settings.getNewmail();
    dbSettings.setNewmail(newmail);
    // Example: the current email equals the requested one, so nothing stays pending and no
    // activation is needed.
    if (oldPerson != null && StringUtils.equals(oldPerson.getEmail(), newmail)) {
      // Don't keep a pending new mail that equals the current email address.
      dbSettings.setNewmail(null);
    }

    _personDAO.updateAccountSettings(dbSettings);
    handlePersonUpdate(personId);

    final DBPerson updatedPerson = getPersonByIdNotNull(personId);
    feedProfileChanged(oldPerson, updatedPerson);
  }

  /**
   * The given local date-time is interpreted in the system default zone to get epoch millis, the
   * same zone activateNewMail uses to read the code back. The signed bytes are returned
   * Base64-encoded.
   */
  @Override
  public String signedNewMailActivationCode(final PersonId uid, final String newMail, final LocalDateTime date)
  {
    final long uidLong = uid.getId();
    final long dateMillis = Instant.from(date.atZone(ZoneId.systemDefault())).toEpochMilli();
    return Base64Util.encode(codeForActivateNewMail(dateMillis, uidLong, newMail));
  }

  @Override
  public PersonId savePerson(@Nullable final PersonId personId, PersonCommand command, final FeedMessageControl feedMsgCtrl)
      throws ValidatableException
  {
    // Uses a collector that fires each event as soon as it is added.
    return savePerson(personId, command, feedMsgCtrl, new ImmediatelyFiringServerEventCollector(_eventBus));
  }

  /**
   * Reads the stored person, lets the command produce the state to save, validates it, then lets
   * the command pick insert or update through the visitor. Activation events are emitted and a
   * feed event is posted at the end. A null personId hands null to the command, which is how
   * inserts start.
   */
  @Override
  public PersonId savePerson(
      final PersonId personId,
      final PersonCommand command,
      final FeedMessageControl feedMsgCtrl,
      final ServerEventCollector eventCollector)
      throws ValidatableException
  {
    DBPerson personFromDB = personId != null ? getPersonById(personId) : null;
    // Taken before the command runs, because the command may change the object in place.
    final boolean wasActive = personFromDB != null && personFromDB.isActive();

    final DBPerson personToSave = command.execute(personFromDB);
    // Validation happens before any write, so an invalid result leaves the database untouched.
    validatePerson(personToSave, personFromDB);

    // Existence is judged only by a non-null personId, not by whether the read found a record.
    final boolean personExistedBefore = personId != null;

    // A second read supplies oldPerson for the feed event, since the command may already have
    // changed personFromDB in place.
    DBPerson oldPerson = personExistedBefore ? getPersonById(personId) : null;

    // Local visitor that captures personToSave; whichever visit method the command calls stores
    // the resulting id in _result.
    final class PersonCommandVisitorImpl implements PersonCommandVisitor
    {
      private PersonId _result;

      @Override public void visit(PersonUpdateCommand update)
      {
        _result = _personReadWriteDataService.updatePerson(personToSave, getNowAsJodaTime());
      }

      @Override public void visit(PersonInsertCommand insert)
      {
        // Insert and default roles share one transaction, so a new person is never committed
        // without its roles.
        _transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) status -> {
          _result = _personReadWriteDataService.insertPerson(personToSave, getNowAsJodaTime());
          _personReadWriteDataService.savePersonRoles(_result, _profileConfig.getDefaultPersonRoles(), true);
        });
      }
    }

    PersonCommandVisitorImpl visitor = new PersonCommandVisitorImpl();
    command.accept(visitor);

    final PersonId personToSaveId = visitor._result;

    final boolean isActive = personToSave.isActive();
    // Events fire when the active flag changed or the person is new. Example: inserting an
    // inactive person emits deactivation events, including mobile logout; an update that keeps the
    // person active emits none.
    if (wasActive != isActive || !personExistedBefore) {
      if (isActive) {
        notifyPersonActivated(personToSaveId, eventCollector);
      } else {
        notifyPersonDeactivated(personToSaveId, eventCollector);
      }
    }

    // oldPerson is null for inserts; for updates it is the second read taken before the write.
    feedProfileChanged(oldPerson, personToSave);

    return personToSaveId;
  }

  @Override
  public List<PersonId> getAllPersonIds(final boolean onlyActive, final int offset, final int limit)
  {
    return _personDAO.getAllPersonIds(onlyActive, offset, limit);
  }

  /**
   * Maps ids to profile read roles, keeps the readable ones and maps them back to person ids;
   * duplicate input ids collapse.
   */
  @Override
  public ImmutableSet<PersonId> filterPublicProfiles(final Iterable<PersonId> personIds, AuthorizationCheckContext authCtx)
  {
    final ImmutableSet<ProfileId> filtered = authCtx.filterRoles(
        Streams.stream(personIds)
            .map(ProfileReadRole::of)
            .collect(toImmutableSet()));
    return filtered.stream()
        .map(ProfileId.TO_PERSON_ID)
        .collect(toImmutableSet());
  }

  @Override
  public Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(Set<PersonId> personIds)
  {
    // The chat flags come from the chat service in one batch and are merged with the locally
    // stored settings.
    Map<PersonId, Boolean> chatNotificationSettings = _chatServiceInternalApiConnector.getChatEmailNotificationSettings(personIds);
    return getEmailNotificationSettingsByPersonIds(personIds, chatNotificationSettings);
  }

  /**
   * Returns an entry for every requested id. Stored settings are used when present, otherwise
   * role-based defaults. The chat flag falls back to the default's concern-me value. Visibility of
   * the concern-me setting is derived from the person's roles.
   */
  private Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(
      Set<PersonId> personIds, Map<PersonId, Boolean> chatNotificationSettings)
  {
    final Map<PersonId, DBEmailNotificationSettings> settings =
        _personReadWriteDataService.getEmailNotificationSettingsByPersonIds(personIds);
    final ImmutableSetMultimap<PersonId, PersonRole> roles =
        _personRoleService.getPersonRoles(personIds);

    Map<PersonId, EmailNotificationSettingsBean> resultMap = new HashMap<>();
    for (PersonId pid: personIds) {
      DBEmailNotificationSettings settingsFromCache = settings.get(pid);
      Boolean chatNotificationEnabled = chatNotificationSettings.get(pid);

      // The default is computed for every person, even when stored settings exist, because it may
      // also supply the chat fallback.
      DBEmailNotificationSettings defaultEmailNotificationSettings = createDefaultEmailNotificationSettings(pid, roles.get(pid));
      EmailNotificationSettingsBean result = new EmailNotificationSettingsBean(
          settingsFromCache == null ? defaultEmailNotificationSettings : settingsFromCache,
          chatNotificationEnabled == null ? defaultEmailNotificationSettings.isEmailNotificationsActivated() : chatNotificationEnabled);

      ImmutableSet<PersonRole> personRoles = roles.get(pid);
      result.setEmailNotificationsVisible(_profileConfig.emailNotificationConcernMeVisible(personRoles));
      resultMap.put(pid, result);
    }
    return resultMap;
  }

  @Nonnull
  private DBEmailNotificationSettings createDefaultEmailNotificationSettings(
      @Nonnull PersonId personId, @Nonnull Set<PersonRole> roles)
  {
    // The default concern-me value depends only on the person's roles, as configured in the
    // profile config.
    return new DBEmailNotificationSettings(personId, _profileConfig.emailNotificationConcernMeDefault(roles));
  }


  /**
   * An unchanged concern-me value is always allowed; a change is allowed only when the setting is
   * visible for these roles. Example: hidden setting, old true and new false gives false.
   */
  private boolean isLegalEmailNotificationModification(
      @Nonnull final DBEmailNotificationSettings newSettings,
      @Nonnull final EmailNotificationSettingsBean oldSettings,
      @Nonnull final Set<PersonRole> roles)
  {
    final boolean newConcernMe = newSettings.isEmailNotificationsActivated();
    final boolean oldConcernMe = oldSettings.isEmailNotificationConcernMe();

    return newConcernMe == oldConcernMe || _profileConfig.emailNotificationConcernMeVisible(roles);
  }

  /**
   * Checks the account-settings permission, rejects changes to a hidden setting, and toggles chat
   * notifications only when their state actually differs. The stored email settings are then
   * overwritten.
   */
  @Override
  public void saveEmailNotificationSettings(final DBEmailNotificationSettings settings, boolean isChatEmailNotificationEnabled, AuthorizationCheckContext authContext)
  {
    final PersonId personId = settings.getPersonId();
    authContext.check(personId.asProfileId(), StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

    final EmailNotificationSettingsBean oldSettings =
        getEmailNotificationSettingsByPersonIds(ImmutableSet.of(personId)).get(personId);
    if (!isLegalEmailNotificationModification(settings, oldSettings, _personRoleService.getPersonRoles(personId))) {
      throw new PermissionDeniedException("modification of a hidden setting is not allowed");
    }

    if (oldSettings.isChatEmailNotificationEnabled() != isChatEmailNotificationEnabled) {
      if (isChatEmailNotificationEnabled) {
        _chatServiceInternalApiConnector.enableChatEmailNotifications(personId);
      } else {
        _chatServiceInternalApiConnector.disableChatEmailNotifications(personId);
      }
    }
    _personReadWriteDataService.saveEmailNotificationSettings(settings);
  }

  @Override
  public ProfileItem getProfileItemByPersonId(final PersonId personId)
  {
    // A null id gives null instead of failing; an unknown id also gives null, since the map lacks
    // it.
    if (personId == null) {
      return null;
    }
    return getProfileItemsByPersonIds(ImmutableSet.of(personId)).get(personId);
  }

  @Override
  public ImmutableMap<PersonId, ProfileItem> getProfileItemsByPersonIds(
      final Set<PersonId> personIds)
  {
    // Empty or null input returns at once, skipping the person and role lookups.
    if (CollectionUtil.isEmpty(personIds)) {
      return ImmutableMap.of();
    }

    return getProfileItemsForPersons(getPersonsByIds(personIds));
  }

  @Override
  public ImmutableMap<PersonId, ProfileItem> getProfileItemsForPersons(final Map<PersonId, DBPerson> persons)
  {
    if (CollectionUtil.isEmpty(persons)) {
      return ImmutableMap.of();
    }

    _configFileService.getConfigFile();
    // Roles for all persons are loaded in one call and attached to each ProfileItem.
    final ImmutableSetMultimap<PersonId, PersonRole> roles = _personRoleService.getPersonRoles(persons.keySet());
    // Result keys come from DBPerson::getId, not from the input map's keys; toImmutableMap throws
    // on two persons with the same id.
    return persons.values().stream().collect(
        toImmutableMap(
            DBPerson::getId,
            person -> {
              final PersonId key = person.getId();
              return new ProfileItem(person, roles.get(key));
            }));
  }

  @Override
  public StartpageItem getStartpageItemByPersonId(final PersonId personId)
  {
    if (personId == null) {
      return null;
    }
    final DBPerson person = getPersonById(personId);
    // Null for a null id or an unknown person.
    return person == null ? null : new StartpageItem(person);
  }

  /**
   * Reads the person before writing so the feed event gets the old image. The new file name goes
   * straight to the DAO, skipping validation, then the modify date and update event follow. The
   * feed event is posted only if the person existed, using a copy that carries the new file name.
   */
  @Override
  public void updateImage(final PersonId loginUserId, final String filename)
  {
    final DBPerson person = getPersonById(loginUserId);
    _personDAO.updateImage(loginUserId, filename);
    handlePersonUpdate(loginUserId);
    if (person != null) {
      final DBPerson newPerson = new DBPerson(person);
      newPerson.setImage(filename);
      feedProfileChanged(person, newPerson);
    }
  }

  @Override
  public boolean isEmailNotificationEnabled(PersonId userId)
  {
    // Looks up a single person; false when no settings exist or concern-me is off.
    Map<PersonId, EmailNotificationSettingsBean> settings = getEmailNotificationSettingsByPersonIds(Sets.newHashSet(userId));
    EmailNotificationSettingsBean emailNotificationSettings = settings.get(userId);
    return emailNotificationSettings != null && emailNotificationSettings.isEmailNotificationConcernMe();
  }

  @Override
  public ImmutableSet<PersonId> getEmailNotificationEnabledPersons(Set<PersonId> userIds)
  {
    // One batch lookup; only ids whose settings have concern-me enabled are kept.
    final Map<PersonId, EmailNotificationSettingsBean> settings = getEmailNotificationSettingsByPersonIds(userIds);
    return userIds.stream().filter(new NullIsFalsePredicate<PersonId>()
    {
      @Override
      protected boolean applySafe(PersonId input)
      {
        EmailNotificationSettingsBean emailNotificationSettings = settings.get(input);
        return emailNotificationSettings != null
            && emailNotificationSettings.isEmailNotificationConcernMe();
      }

    }).collect(toImmutableSet());
  }

  @Override
  public ImmutableList<PersonId> getUpcommingBirthDays(final int interval, final DateTime currentTime)
  {
    return _personReadWriteDataService.getUpcommingBirthDays(interval, currentTime);
  }

  @Override
  public TimeZone getTimeZoneOfUserOrDefault(final PersonId personId)
  {
    // Falls back to the configured default when the id is null, the person is unknown or the
    // person has no time zone.
    if (personId != null) {
      final DBPerson person = getPersonById(personId);
      if (person != null) {
        final TimeZone timeZone = person.getTimeZone();
        if (timeZone != null) {
          return timeZone;
        }
      }
    }
    return _settings.getDefaultTimeZone();
  }

  @Override
  public DBAccountSettings getAccountSettingsByPersonId(PersonId personId)
  {
    return _personReadWriteDataService.getAccountSettingsByPersonId(personId);
  }

  /**
   * Checks PERSON_BLOCK, writes the flag, then fires the status event at once; blocking also sends
   * the report mail and ends mobile sessions.
   */
  @Override
  public void setPersonBlocked(PersonId personId, boolean block, AuthorizationCheckContext authContext)
  {
    authContext.check(personId.asProfileId(), StaticAction.PERSON_BLOCK);
    _personReadWriteDataService.updatePersonBlocked(personId, block);
    notifyPersonBlocked(personId, block, new ImmediatelyFiringServerEventCollector(_eventBus));
  }

  @Override
  public String getAnnotatedName(DBPerson person)
  {
    // Uses the person's own language, so the person must not be null here, although the locale
    // variant accepts null.
    return getAnnotatedNameWithLocale(person, person.getLanguageId());
  }
  
  @Override
  public String getAnnotatedNameWithLocale(DBPerson person, String locale)
  {
    // The prefix rules: blocked and inactive gives the deactivated-blocked label, blocked alone
    // the blocked label, inactive alone the deactivated label, otherwise none. A non-empty prefix
    // is followed by one space, and a null person yields "".
    if (person != null) {
      final ProfileConstants profileConstants = _i18nService.createProxy(ProfileConstants.class, locale);
      final String prefix;
      if (person.isBlocked() && !person.isActive()) {
        prefix = profileConstants.deactivatedBlockedPerson() + " ";
      } else if (person.isBlocked()) {
        prefix = profileConstants.blockedPerson() + " ";
      } else if (!person.isActive()) {
        prefix = profileConstants.deactivatedPerson() + " ";
      } else {
        prefix = "";
      }
      return prefix + person.getFullName();
    } else {
      return "";
    }
  }

  /**
   * Resolves the item's root; only a profile root gets its modify date stamped and a
   * PersonModifyDateChangedEvent. An InvalidIDException is logged and swallowed so the event
   * handler calling this never throws.
   */
  private void updatePersonModifyDateByChildId(@Nonnull final ItemId childId)
  {
    try {
      final Item<?> rootItem = _itemService.getRootItem(childId);
      if (rootItem instanceof ProfileItem) {
        final ProfileId profileId = ((ProfileItem) rootItem).getId();
        _personReadWriteDataService.updatePersonModifyDate(profileId.asPersonId(), getNowAsUtilDate());
        _eventBus.post(new PersonModifyDateChangedEvent(profileId.asPersonId()));
      }
    }
    catch (final InvalidIDException ex) {
      LOG.error("Got unexpected InvalidIdException during updating person modify date. We will skip updating modify date.", ex);
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onCommentCreated(@Nonnull final CommentCreatedEvent e)
  {
    // The comment's parent item decides which profile, if any, counts as modified.
    updatePersonModifyDateByChildId(e.getComment().getParentId());
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onImageCreated(@Nonnull final ImageCreatedEvent e)
  {
    final DBAlbum album = e.getAlbum();
    // Only albums that are modules directly under a profile count; the album's parent id is passed
    // on as a profile id.
    if (album.isModule() && ItemType.PROFILE.equals(album.getParentId().getType())) {
      updatePersonModifyDateByChildId(new ProfileId(album.getParentId().getId()));
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onVideolinkCreated(@Nonnull final VideolinkCreatedEvent e)
  {
    // The videolink's parent item decides which profile, if any, counts as modified.
    updatePersonModifyDateByChildId(e.getVideolink().getParentId());
  }

  @Override
  public AccountActivationResult activateAccount(String activationCode)
  {
    // Every failure, whether an invalid code, a missing or deleted person or an account already
    // active, collapses into ERROR, so callers cannot tell them apart.
    final PersonId personId = _verificationCodeService.verifyUserActivationCode(activationCode);
    if (personId == null) {
      return AccountActivationResult.ERROR;
    }

    final DBPerson person = getPersonById(personId);
    if (person == null || person.isDeleted()) {
      // no existing user, return error
      return AccountActivationResult.ERROR;
    }
    if (person.isActive()) {
      // already activated
      return AccountActivationResult.ERROR;
    }

    // Activation itself may still end as ACCOUNT_BLOCKED when block-after-registration is on.
    return activateAccountById(personId);
  }

  @Override
  public void acceptTerms(final PersonId userId,
      final String loginCode)
  {
    // The temporary login code must resolve to the same person as userId; Guava's Objects.equal
    // compares null-safely.
    final PersonId personId = _verificationCodeService.verifyTemporaryLoginCode(loginCode);
    if (!com.google.common.base.Objects.equal(userId, personId)) {
      throw new ServiceException("persons do not match");
    }

    final DBPerson person = getPersonByIdNotNull(personId);
    // Accepting twice is harmless: an earlier acceptance is logged and nothing is written.
    if (Boolean.TRUE.equals(person.getTermsAccepted())) {
      LOG.info("person {} has already accepted terms", personId);
      return;
    }

    person.setTermsAccepted(Boolean.TRUE);

    // Writes the person directly, bypassing savePerson, so no validation, no activation events and
    // no feed event follow.
    _personReadWriteDataService.updatePerson(person, null);
  }

  @Override
  public String generateLoginCode(final PersonId userId)
  {
    // Issues a temporary login code for the person, of the kind acceptTerms later verifies.
    return _verificationCodeService.generateTemporaryLoginCodeForId(userId);
  }

  @Override
  public int getActiveUserCount()
  {
    return _personReadWriteDataService.getActiveUserCount();
  }

  @Override
  public int getTotalUserCount()
  {
    return _personReadWriteDataService.getTotalUserCount();
  }

  @Override
  public boolean isManagedByScim(final PersonId personId)
  {
    // A person is managed by SCIM when a SCIM user resource of the person's tenant points to it.
    final DBPerson person = getPersonById(personId);
    // A person without a tenant is never reported as SCIM-managed.
    if (person == null || person.getTenantId() == null) {
      return false;
    }
    return _scimUserResourceMapper.findByProfileId(person.getTenantId(), personId) != null;
  }

  @Override
  public int deleteAllDeactivatedPerson(final AuthorizationCheckContextWithUserId authCtx)
  {
    // Requires the global password-less delete action and passes null in place of the cutoff date
    // that deleteDeactivatedPersonInactiveSince uses. The returned count is the number of ids
    // found, including deletions that failed and were only logged.
    authCtx.check(StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD);
    final ImmutableSet<PersonId> deactivated = _personDAO.getDeactivatedPersonIds(null);
    deletePersons(deactivated, authCtx.getUserId());
    return deactivated.size();
  }

  @Override
  public int getAllDeactivatedPersonCount(final AuthorizationCheckContextWithUserId authCtx)
  {
    authCtx.check(StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD);
    // Same permission and same query as deleteAllDeactivatedPerson, but only counts.
    return _personDAO.getDeactivatedPersonIds(null).size();
  }

  @Override
  public void deleteDeactivatedPersonInactiveSince(final TemporalAmount requiredInactivity)
  {
    // The modify date is the last activity of a person: every change to the person or its
    // profile updates it.
    final Date notModifiedSince = Date.from(Instant.now(_clock).minus(requiredInactivity));
    // Example: with 30 days of required inactivity, the cutoff is 30 days before the clock's now.
    // The deletions are recorded with DELETED_PERSON_ID as the actor.
    deletePersons(_personDAO.getDeactivatedPersonIds(notModifiedSince), DELETED_PERSON_ID);
  }

  @Override
  public void deleteDeactivatedPersonWithoutTenant()
  {
    // Same deletion loop, applied to deactivated persons that belong to no tenant.
    deletePersons(_personDAO.getDeactivatedPersonIdsWithoutTenant(), DELETED_PERSON_ID);
  }

  /**
   * Deletes one person after the other, each in its own transaction. A failing deletion is
   * logged and does not stop the others.
   */
  private void deletePersons(final Set<PersonId> personIds, final PersonId actorId)
  {
    for (final PersonId personId : personIds) {
      try {
        // Runs the after-commit callback right after each person's transaction, so events fire
        // person by person.
        deletePersonInternal(personId, actorId).afterCommit();
      }
      catch (final RuntimeException e) {
        LOG.error("Could not delete deactivated person " + personId, e);
      }
    }
    // The logged count is the number of ids attempted, including failed ones.
    LOG.info("Deleted {} deactivated persons", personIds.size());
  }

  @Override
  public DBPerson getPersonByEmailAndTenant(final String email, @Nullable final TenantId tenantId)
  {
    // tenantId may be null; the DAO receives it unchanged.
    final PersonId personId = _personDAO.getPersonIdByEmailAndTenant(email, tenantId);
    return personId != null ? getPersonById(personId) : null;
  }

  @Override
  public DBPerson getPersonByEmailOrNewmail(final String email, @Nullable final TenantId tenantId)
  {
    // Matches the active or pending address within the given tenant; tenantId may be null.
    final PersonId personId = _personDAO.getPersonIdByEmailOrNewmailAndTenant(email, tenantId);
    return personId != null ? getPersonById(personId) : null;
  }

  /**
   * The token is the base64 form of the person id, AES-encrypted with the one-click unsubscribe
   * secret, so only this server can have issued it.
   */
  @Override
  public void disableEmailNotificationsByOneClickUnsubscribeToken(final String token)
  {
    // The cast requires an AES key under this secret name.
    final AESSecretKey secret = (AESSecretKey) _secretService.getSecretKey(SecretKeyName.ONE_CLICK_UNSUBSCRIBE_MAIL_SECRET);
    final PersonId personId;
    try {
      // The first 8 bytes of the decrypted plaintext are read as the person id.
      final byte[] plain = new AESRandomIvEncodeDecoder(secret).decode(Base64Util.decode(token));
      personId = new PersonId(ByteBuffer.wrap(plain).getLong());
    }
    catch (final RuntimeException e) {
      // Any Base64, decryption or buffer failure becomes the same exception, and the cause is not
      // attached.
      throw new InvalidIdServiceException("invalid unsubscribe token");
    }
    // Called only to fail for an unknown person; the returned record is not used.
    getPersonByIdNotNull(personId);
    // Replaces the stored email settings with concern-me turned off; chat email notifications are
    // not changed.
    _personReadWriteDataService.saveEmailNotificationSettings(new DBEmailNotificationSettings(personId, false));
  }

  @Override
  public ImmutableSet<PersonId> getAllPersonsForTenant(final TenantId tenantId)
  {
    return _personDAO.getPersonIdsForTenant(tenantId);
  }

  @Override
  public void cleanupProfileImagesForDeletedUsers()
  {
    // Each deleted person that still has an image reference gets the file removed from storage and
    // the reference cleared. There is no per-entry error handling, so a failure stops the
    // remaining entries.
    final ImmutableMap<PersonId, String> images = _personDAO.getImagesOfDeletedPersons();
    images.forEach((personId, image) -> {
      _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), image);
      _personDAO.updateImage(personId, null);
    });
    LOG.info("Removed the profile images of {} deleted persons", images.size());
  }

  @Subscribe
  @AllowConcurrentEvents
  @Override
  public void onPersonDeleted(final PersonDeletedEvent event)
  {
    // The deleted person leaves every tenant; each removal is published with its role change.
    final PersonId personId = event.getPersonId();
    // The PersonDeletedEvent reaches this handler from the events collected in
    // notifyPersonDeleted, which fire after the deletion commit.
    _personTenantService.getTenantIdsForPerson(personId)
        .forEach(tenantId -> _personTenantService.deletePersonFromTenant(personId, tenantId));
  }

  @Override
  public void republishAllPersonTenants()
  {
    // Passes straight through to the tenant service; no person data is read here.
    _personTenantService.republishAllPersonTenants();
  }

  @Override
  public WaitForOffsets publishTenantMembership(final PersonId personId, final TenantId tenantId)
  {
    // Returns the WaitForOffsets from the tenant service unchanged.
    return _personTenantService.addPersonToTenant(personId, tenantId);
  }
}
