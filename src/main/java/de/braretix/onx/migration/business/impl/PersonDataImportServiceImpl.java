/*
 * Imports one person at a time by building a fresh PersonImportServiceImpl for each call. The
 * importer is fed a single-record data provider and a chain of post-processors, then run against
 * the tenant. importPerson checks authorization first, then builds the importer with
 * createPersonImporter and configures it with initPersonImporter. The create*PostProcessors
 * helpers turn the subscription, membership, role and greeting inputs into post-processor lists.
 * Nothing from one import is kept in fields, so each call depends only on its own arguments and
 * the injected services.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonDataImportService;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.PersonMembershipData;
import de.braretix.onx.migration.business.model.PersonSubscriptionData;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.security.service.JucoPasswordEncoder;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.common.clock.Clock;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * PersonDataImportService implementation.
 */
@Service
@ParametersAreNonnullByDefault
public class PersonDataImportServiceImpl implements PersonDataImportService {

  private static final Logger LOG = LoggerFactory.getLogger(PersonDataImportServiceImpl.class);

  /**
   * The injected services are never used directly for importing; they are handed to each new
   * importer or post-processor, so each one built has the same collaborators.
   */
  private final JCEventBus _eventBus;
  private final PersonService _personService;
  private final PersonRoleService _personRoleService;
  private final Clock _clock;
  private final ImportResultMailService _importResultMailService;
  private final PersonDAO _personDAO;
  private final LanguageDAO _languageDAO;
  private final MobileLogoutService _mobileLogoutService;
  private final PersonWriteDataService _personWriteDataService;
  private final PersonImportMappingDAO _personImportMappingDAO;
  private final Settings _settings;
  private final ProfileReadDataService _profileReadDataService;
  private final ProfileWriteDataService _profileWriteDataService;
  private final TransactionHelper _transactionHelper;
  private final PersonExternalIdPublisher _personExternalIdPublisher;
  private final EntityService _entityService;
  private final LikeReadDataService _likeReadService;
  private final LikeWriteDataService _likeWriteService;
  private final EntityMemberService _entityMemberService;
  private final EntityMemberWorkflowImportService _entityMemberWorkflowImportService;
  private final ConfigFileService _configFileService;
  private final MailManager _mailManager;
  private final ServerUrlUtil _serverUrlUtil;
  private final RegistrationService _registrationService;
  private final InternalLinkService _internalLinkService;
  private final JucoPasswordEncoder _passwordEncoder;
  private final TenantService _tenantService;
  private final UserGroupMembershipsImportPublisher _userGroupMembershipsImportPublisher;
  private final MigrationSettings _migrationSettings;

  @Autowired
  public PersonDataImportServiceImpl(final JCEventBus jcEventBus,
          final PersonService personService,
          final PersonRoleService personRoleService,
          final Clock clock,
          final ImportResultMailService importResultMailService,
          final PersonDAO personDAO,
          final LanguageDAO languageDAO,
          final PersonWriteDataService personWriteDataService,
          final PersonImportMappingDAO personImportMappingDAO,
          final Settings settings,
          final ProfileReadDataService profileReadDataService,
          final ProfileWriteDataService profileWriteDataService,
          final TransactionHelper transactionHelper,
          final PersonExternalIdPublisher personExternalIdPublisher,
          final MobileLogoutService mobileLogoutService,
          final EntityService entityService,
          final LikeReadDataService likeReadService,
          final LikeWriteDataService likeWriteService,
          final EntityMemberService entityMemberService,
          final EntityMemberWorkflowImportService entityMemberWorkflowImportService,
          final ConfigFileService configFileService,
          @Qualifier("mailManager") final MailManager mailManager,
          final ServerUrlUtil serverUrlUtil,
          final RegistrationService registrationService,
          final InternalLinkService internalLinkService,
          final JucoPasswordEncoder passwordEncoder,
          final TenantService tenantService,
          final UserGroupMembershipsImportPublisher userGroupMembershipsImportPublisher,
          final MigrationSettings migrationSettings) {
    // The qualified bean is the one named "mailManager", so other beans of that type are not
    // picked up here.
    _personService = personService;
    _personRoleService = personRoleService;
    _clock = clock;
    _importResultMailService = importResultMailService;
    _personDAO = personDAO;
    _languageDAO = languageDAO;
    _personWriteDataService = personWriteDataService;
    _personImportMappingDAO = personImportMappingDAO;
    _settings = settings;
    _profileReadDataService = profileReadDataService;
    _profileWriteDataService = profileWriteDataService;
    _transactionHelper = transactionHelper;
    _personExternalIdPublisher = personExternalIdPublisher;
    _mobileLogoutService = mobileLogoutService;
    _eventBus = jcEventBus;
    _entityService = entityService;
    _likeReadService = likeReadService;
    _likeWriteService = likeWriteService;
    _entityMemberService = entityMemberService;
    _entityMemberWorkflowImportService = entityMemberWorkflowImportService;
    _configFileService = configFileService;
    _mailManager = mailManager;
    _serverUrlUtil = serverUrlUtil;
    _registrationService = registrationService;
    _internalLinkService = internalLinkService;
    _passwordEncoder = passwordEncoder;
    _tenantService = tenantService;
    _userGroupMembershipsImportPublisher = userGroupMembershipsImportPublisher;
    _migrationSettings = migrationSettings;
  }

  /**
   * Checks the PROFILE_IMPORT permission, then builds and configures an importer for this one
   * person and runs it. Import failures come back as a ServiceException. Failed and skipped
   * outcomes are only logged and returned in the statistics, not thrown. Nullable Boolean options
   * left null keep the importer's or post-processor's own defaults.
   */
  @Override
  public ImportStatistics importPerson(final String externalId,
          final TenantId tenantId,
          final Map<String, String> staticAttributes,
          final ListMultimap<String, String> dynamicAttributes,
          final ImmutableSet<String> roles,
          final Boolean replaceExistingRoles,
          final Boolean termsAccepted,
          final Boolean sendMailToNewUser,
          final Boolean activateNewUser,
          final Boolean reimportDeletedUser,
          final PersonImportServiceImpl.PersonImportMode importMode,
          final Boolean blockUser,
          final List<PersonSubscriptionData> personSubscriptionData,
          final List<PersonMembershipData> personMembershipData,
          final List<UserGroupId> addedUserGroupMemberships,
          final List<UserGroupId> removedUserGroupMemberships,
          final AuthorizationCheckContext authContext) throws ServiceException {
    // The check runs before any importer is built or configured, so an unauthorized call touches
    // nothing else.
    authContext.check(StaticAction.PROFILE_IMPORT);

    // A new importer is built on every call, so settings and post-processors from one person never
    // leak into another call.
    final PersonImportServiceImpl<GenericPersonImportModel> personImportService = createPersonImporter();
    initPersonImporter(externalId, tenantId, staticAttributes, dynamicAttributes, roles, replaceExistingRoles, personImportService,
            termsAccepted, sendMailToNewUser, activateNewUser, reimportDeletedUser, importMode, blockUser,
            personSubscriptionData, personMembershipData, addedUserGroupMemberships, removedUserGroupMemberships);
    final ImportStatistics statistics;
    try {
      // ImportSettings carries only the tenant. Every other option has already been set on the
      // importer by initPersonImporter.
      statistics = personImportService.importPersons(new ImportSettings(tenantId));
    } catch (ImportException e) {
      final String message = "Import failed for person with externalID: " + externalId;
      throw new ServiceException(message, e);
    }
    // Failed takes priority over skipped in the log text. For example, failedCount 1 and
    // skippedCount 1 logs "failed", while failedCount 0 and skippedCount 2 logs "skipped".
    if (statistics.getFailedCount() > 0 || statistics.getSkippedCount() > 0) {
      LOG.info("Import " + (statistics.getFailedCount() > 0 ? "failed" : "skipped")
              + " for person with externalID: " + externalId);
    } else {
      // With no failures or skips, an insertCount of 0 is logged as "updated".
      LOG.info("Import successfully "
              + (statistics.getInsertCount() > 0 ? "inserted" : "updated")
              + " person with externalID: " + externalId);
    }
    return statistics;
  }

  /**
   * Only the collaborators the core importer needs are passed here. Role, subscription, membership
   * and mail services go to the post-processors instead. Each importer gets its own newly created
   * NonLockingImportProcessLockService instance.
   */
  @Nonnull
  private PersonImportServiceImpl<GenericPersonImportModel> createPersonImporter() {
    return new PersonImportServiceImpl<>(_personService,
            _eventBus,
            _clock,
            _importResultMailService,
            _personDAO,
            _languageDAO,
            _personWriteDataService,
            _personImportMappingDAO,
            _settings,
            _profileReadDataService,
            _profileWriteDataService,
            _transactionHelper,
            _personExternalIdPublisher,
            _mobileLogoutService,
            _passwordEncoder,
            new NonLockingImportProcessLockService());
  }

  /**
   * Wires the single person's data and options into the importer. Some options are set directly on
   * it. Others are expressed only through which post-processors are added: sendMailToNewUser,
   * replaceExistingRoles, and the subscription and membership data.
   */
  private void initPersonImporter(final String externalId,
          final TenantId tenantId,
          final Map<String, String> staticAttributes,
          final ListMultimap<String, String> dynamicAttributes,
          final ImmutableSet<String> roles,
          final Boolean replaceExistingRoles,
          final PersonImportServiceImpl<GenericPersonImportModel> personImportService,
          @Nullable final Boolean termsAccepted,
          @Nullable final Boolean sendMailToNewUser,
          @Nullable final Boolean activateNewUser,
          @Nullable final Boolean reimportDeletedUser,
          @Nullable final PersonImportServiceImpl.PersonImportMode importMode,
          @Nullable final Boolean blockUser,
          final List<PersonSubscriptionData> personSubscriptionData,
          final List<PersonMembershipData> personMembershipData,
          final List<UserGroupId> addedUserGroupMemberships,
          final List<UserGroupId> removedUserGroupMemberships) {

    // The provider supplies just this one record: attributes, roles, blockUser and the added and
    // removed user-group memberships. This is the only route by which blockUser and those group
    // lists reach the import.
    personImportService.setImportDataProvider(new GenericPersonImportDataProvider(
            externalId, tenantId, staticAttributes, dynamicAttributes, roles, blockUser, addedUserGroupMemberships,
            removedUserGroupMemberships));

    // Each null check leaves the importer's own default in place. For example, termsAccepted null
    // means setAcceptTermsForNewUser is never called.
    if (termsAccepted != null) {
      personImportService.setAcceptTermsForNewUser(termsAccepted);
    }
    if (activateNewUser != null) {
      personImportService.setActivateNewUser(activateNewUser);
    }
    if (reimportDeletedUser != null) {
      personImportService.setReimportDeletedUsers(reimportDeletedUser);
    }
    if (importMode != null) {
      personImportService.setImportMode(importMode);
    }
    // Each helper returns an immutable list that may be empty. An empty list adds nothing to the
    // chain.
    final List<SubscriptionImportPostProcessor<GenericPersonImportModel>> subscriptionsPostProcessors = createSubscriptionPostProcessors(
            personSubscriptionData);

    final List<MembershipImportPostProcessor<GenericPersonImportModel>> membershipPostProcessors = createMembershipPostProcessors(
            personMembershipData);

    final List<StaticRoleImportPostProcessor<GenericPersonImportModel>> rolePostProcessors = createRolePostProcessors(
            roles, replaceExistingRoles);

    final List<NewUserGreetingImportPostProcessor> greetingPostProcessors =
            createGreetingPostProcessors(sendMailToNewUser);

    // Order in the chain is subscriptions, then memberships, then roles, then the greeting, with
    // the user-group membership processor always last. The user-group processor is added on every
    // call, whatever the inputs, so changes to the order change the sequence the importer runs
    // them in.
    final List<? extends ImportPostProcessor<? super GenericPersonImportModel>> postProcessors =
            ImmutableList.<ImportPostProcessor<? super GenericPersonImportModel>>builder()
                    .addAll(subscriptionsPostProcessors)
                    .addAll(membershipPostProcessors)
                    .addAll(rolePostProcessors)
                    .addAll(greetingPostProcessors)
                    .add(new UserGroupMembershipsImportPostProcessor(_userGroupMembershipsImportPublisher))
                    .build();
    // Replaces the importer's post-processor list with this immutable list, built fresh for this
    // call.
    personImportService.setImportPostProcessorList(postProcessors);
  }

  @Nonnull
  private List<NewUserGreetingImportPostProcessor> createGreetingPostProcessors(@Nullable final Boolean sendMailToNewUser) {
    if (sendMailToNewUser != null && sendMailToNewUser) {
      return ImmutableList.of(new NewUserGreetingImportPostProcessor(_mailManager,
              _serverUrlUtil, _registrationService, _internalLinkService, _tenantService));
    } else {
      return ImmutableList.of();
    }
  }

  @Nonnull
  private SubscriptionImportPostProcessor<GenericPersonImportModel> getPostProcessorForType(@Nullable final SubscriptionType type) {
    if (SubscriptionType.RECOMMENDED.equals(type)) {
      return new RecommendedSubscriptionImportPostProcessor<>(_entityService,
              _likeReadService,
              _likeWriteService,
              _migrationSettings);
    } else {
      return new PassiveSubscriptionImportPostProcessor<>(_entityService,
              _likeReadService,
              _likeWriteService,
              _migrationSettings);
    }
  }

  @Nonnull
  private List<SubscriptionImportPostProcessor<GenericPersonImportModel>> createSubscriptionPostProcessors(final List<PersonSubscriptionData> personSubscriptionDataList) {
    return personSubscriptionDataList
            .stream()
            .map(personSubscriptionData -> {
              final SubscriptionType subscriptionType = personSubscriptionData.getSubscriptionType();
              final SubscriptionImportPostProcessor<GenericPersonImportModel> postProcessor = getPostProcessorForType(
                      subscriptionType);
              // Default entity ids and entity-type filters are set unconditionally from the data
              // entry.
              postProcessor.setDefaultEntityIds(personSubscriptionData.getDefaultEntityIds());
              postProcessor.setEntityTypesForSubscriptions(
                      personSubscriptionData.getFilterByEntityTypes());
              // Exclusive is set only when the entry supplies a value. A null keeps the
              // processor's default.
              Optional.ofNullable(personSubscriptionData.getExclusive())
                      .ifPresent(postProcessor::setExclusive);
              return postProcessor;
            })
            .collect(ImmutableList.toImmutableList());
  }

  @Nonnull
  private List<MembershipImportPostProcessor<GenericPersonImportModel>> createMembershipPostProcessors(final List<PersonMembershipData> personMembershipDataList) {
    return personMembershipDataList
            .stream()
            .map(personMembershipData -> {
              final MembershipImportPostProcessor<GenericPersonImportModel> postProcessor = new MembershipImportPostProcessor<>(_entityMemberService,
                      _entityMemberWorkflowImportService, _migrationSettings);
              postProcessor.setDefaultEntityIds(personMembershipData.getDefaultEntityIds());
              // Passes the entry's entity types whose memberships are to be replaced.
              postProcessor.setOverrideMembershipForEntityTypes(
                      personMembershipData.getReplaceMembershipsForEntityTypes());
              return postProcessor;
            })
            .collect(ImmutableList.toImmutableList());
  }

  @Nonnull
  private List<StaticRoleImportPostProcessor<GenericPersonImportModel>> createRolePostProcessors(final Set<String> roles,
          final Boolean replaceExistingRole) {
    if(roles.isEmpty() && replaceExistingRole == null) {
      return ImmutableList.of();
    } else {
      final StaticRoleImportPostProcessor<GenericPersonImportModel> staticRoleImportPostProcessor =
              new StaticRoleImportPostProcessor<>(_personRoleService, _configFileService, _migrationSettings);
      // The processor reads roles through its own GenericRoleImportDataProvider, not from the
      // roles argument. That set only decides whether the processor is created; the roles
      // themselves reach the import through the person data provider.
      staticRoleImportPostProcessor.setImportDataProvider(new GenericRoleImportDataProvider());
      // When replaceExistingRole is null, setOverrideExisting is never called, so the processor
      // keeps its own default.
      if(replaceExistingRole != null) {
        staticRoleImportPostProcessor.setOverrideExisting(replaceExistingRole);
      }
      return ImmutableList.of(staticRoleImportPostProcessor);
    }
  }

}
