/*
 * Migrates each channel returned by ChannelMigrationDAO that has no migration mapping yet, and
 * publishes one JSON record per channel to a Kafka topic. Each channel is handled in its own
 * transaction callback. The callback builds permission entries (admins, the all-users group, plain
 * members and person-role user groups) and subscription entries, writes the mapping from the
 * legacy id to the new id, and publishes the record. While permissions are built, person-role user
 * groups are created on demand through PersonRolesMigrationService. Their memberships are exported
 * only after the loop has finished. Without a producer the run stops right after logging its
 * start.
 */
package de.braretix.onx.news.migration.channel;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;
import de.braretix.onx.news.migration.CustomNanoId;
import de.braretix.onx.news.migration.NewsMigrationDAO;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Service for migrating legacy channels from the onx.legacy database into the onx.news system.
 * Migrated data includes channels, their permissions and subscriptions.
 */
//TODO: remove suppression
@Service
@ParametersAreNonnullByDefault
@SuppressWarnings({"ClassFanOutComplexity", "ExecutableStatementCount", "ClassCoupling"})
public class ChannelMigrationService {
      private static final Logger LOG = LoggerFactory.getLogger(ChannelMigrationService.class);
      private static final String MANAGER = "MANAGER";
      private static final String WRITER = "WRITER";
      private static final String READER = "READER";
      // Prefix for generated channel ids, including its trailing comma. The same string is used
      // again to split the prefix off before the mapping is stored.
      private static final String CHANNEL = "CHANNEL,";
      // Authority names from getRolesForChannel that the permission logic treats as "all logged-in
      // users" and "the channel's members".
      private static final String LOGGED_IN = "LOGGED_IN";
      private static final String ENTITY_MEMBER = "ENTITY_MEMBER";

      // Injected as @Nullable. migrateChannels and publishToKafka both return early when it is
      // null.
      private final Producer<String, String> _producer;
      private final ChannelMigrationDAO _migrationDao;
      private final MigratedItemDAO _migratedItemDao;
      private final NewsMigrationDAO _newsMigrationDao;
      private final UserGroupService _userGroupService;
      private final TransactionHelper _transactionHelper;
      private final PersonRolesMigrationService _personRolesMigrationService;
      private final TenantService _tenantService;

      @Autowired
      public ChannelMigrationService(
            @Nullable
            @Qualifier("KAFKA_LARGE_STRING_PRODUCER")
            final Producer<String, String> producer,
            final ChannelMigrationDAO migrationDao,
            final MigratedItemDAO migratedItemDao,
            final NewsMigrationDAO newsMigrationDao,
            final UserGroupService userGroupService,
            final TransactionHelper transactionHelper,
            final PersonRolesMigrationService personRolesMigrationService,
            final TenantService tenantService) {

            _producer = producer;
            _migrationDao = migrationDao;
            _migratedItemDao = migratedItemDao;
            _newsMigrationDao = newsMigrationDao;
            _userGroupService = userGroupService;
            _transactionHelper = transactionHelper;
            _personRolesMigrationService = personRolesMigrationService;
            _tenantService = tenantService;
      }

      /**
       * Entry point of channel migration.
       */
      public void migrateChannels() {
            LOG.info("Channel migration started");

            if (_producer == null) {
                  LOG.warn("Abort migrateChannels because _producer is null!");
                  return;
            }

            final ImmutableMap<EntityId, DBEntity> channelEntities = _migrationDao.getAllChannels();
            // This set is read once before the loop and is not updated during it. Each channel id
            // is a map key only once, so no channel is met twice in one run.
            final Set<EntityId> migratedChannels = _migratedItemDao.getMigrationsByIds(channelEntities.keySet()).keySet();

            for (final DBEntity channelEntity : channelEntities.values()) {
                  _transactionHelper
                        .doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) t -> migrateChannel(migratedChannels, channelEntity));
            }

            // This runs after every channel has been processed, so the role user groups mapped
            // while building permissions are filled in a single pass. It also runs when no
            // channels were found, in which case it exports mappings that already existed.
            _personRolesMigrationService.exportPeopleToUserGroups();
            LOG.info("Channel migration finished");
      }

      // Permissions and subscribers are gathered first. If getPermissions throws, for example
      // because the all-users group is missing, no mapping is inserted and nothing is published
      // for this channel.
      private void migrateChannel(final Set<EntityId> migratedChannels, final DBEntity channelEntity) {
            if (migratedChannels.contains(channelEntity.getId())) {
                  LOG.info("Skipping migration. Entity {} already migrated", channelEntity.getId());
                  return;
            }

            final String channelIdGenerated = CustomNanoId.randomNanoIdWithPrefix(CHANNEL);

            final List<ChannelPermissionKafkaDto> permissions = getPermissions(channelEntity);
            final List<ChannelSubscriptionKafkaDto> subscriptions = getSubscribers(channelEntity);
            // Stores element 1 of the split by the prefix, which is the text after the prefix, as
            // the new channel id. The Kafka record below carries the full prefixed id, and this
            // insert happens before the publish.
            _migratedItemDao.insertMigrations(Map.of(channelEntity.getId(),
                new NewsChannelId(channelIdGenerated.split(CHANNEL)[1])));

            publishToKafka(new ChannelKafkaDto(channelIdGenerated,
                channelEntity.getId().asString(),
                channelEntity.getTenantId(),
                channelEntity.getName(),
                channelEntity.getCreateDate().toInstant(),
                channelEntity.getModifyDate().toInstant(),
                permissions,
                subscriptions));


            LOG.info("Channel {} ({}) successfully migrated", channelIdGenerated, channelEntity.getId().asString());
      }

      // Builds the list in a fixed order. Admins come first as MANAGER. Next come the all-users
      // group and/or the direct members, chosen from the LOGGED_IN and ENTITY_MEMBER entries under
      // VISIBILITY and ENTITY_EDIT. Person-role groups come last, and only when a single tenant
      // exists.
      @Nonnull //TODO: static methods
      @VisibleForTesting
      protected List<ChannelPermissionKafkaDto> getPermissions(final DBEntity channelEntity) {
            final EntityId entityId = channelEntity.getId();

            final ImmutableSet<PersonId> allChannelAdmins = _migrationDao.getAllChannelAdmins(entityId);
            final List<ChannelPermissionKafkaDto> permissions =
                convertPersonsToPermissionKafkaDto(allChannelAdmins, MANAGER);

            final ImmutableSetMultimap<DBPrivacyType, String> privacyTypeToPersonRole =
                _personRolesMigrationService.getRolesForChannel(entityId);

            final boolean loggedInMayRead = privacyTypeToPersonRole.get(DBPrivacyType.VISIBILITY).contains(LOGGED_IN);
            final boolean loggedInMayWrite = privacyTypeToPersonRole.get(DBPrivacyType.ENTITY_EDIT).contains(LOGGED_IN);

            final boolean membersMayRead =
                privacyTypeToPersonRole.get(DBPrivacyType.VISIBILITY).contains(ENTITY_MEMBER) || loggedInMayRead;
            // Because && binds tighter than ||, this reads as (membersMayRead && ENTITY_MEMBER is
            // in ENTITY_EDIT) || loggedInMayWrite. For example, VISIBILITY={ENTITY_MEMBER} with
            // ENTITY_EDIT={ENTITY_MEMBER} gives true. VISIBILITY={} with ENTITY_EDIT={LOGGED_IN}
            // also gives true.
            final boolean membersMayWrite = membersMayRead && privacyTypeToPersonRole.get(DBPrivacyType.ENTITY_EDIT).
                contains(ENTITY_MEMBER) || loggedInMayWrite;

            //add usergroups for permissions

            if (loggedInMayWrite && loggedInMayRead) {
                  // everyone may write and read -> publish all users group with role writer
                  final UserGroup allUsersGroup = _userGroupService.getAllUsersGroup(channelEntity.getTenantId());
                  // A missing group is thrown as an error rather than skipped, so the whole
                  // channel fails inside its transaction callback.
                  if (allUsersGroup == null) {
                        throw new NoSuchElementException("Missing allUsersGroup for tenantId: " + channelEntity.getTenantId());
                  }
                  final ChannelPermissionKafkaDto allUserGroupWriter =
                      new ChannelPermissionKafkaDto(allUsersGroup.getGroupId().toString(), WRITER);
                  permissions.add(allUserGroupWriter);
            } else {
                  // Example: VISIBILITY={LOGGED_IN} with ENTITY_EDIT={ENTITY_MEMBER} gives
                  // loggedInMayRead=true, loggedInMayWrite=false and membersMayWrite=true. The
                  // all-users group then gets READER here, and the members below get WRITER. With
                  // VISIBILITY={ENTITY_MEMBER} and ENTITY_EDIT={}, only the members are added, as
                  // READER.
                  if (loggedInMayRead) {
                        //everyone may read -> publish all users group with role reader
                        // if every loggedInUser has READER, then entity-specific permission can stay as WRITER.
                        final UserGroup allUsersGroup = _userGroupService.getAllUsersGroup(channelEntity.getTenantId());
                        if (allUsersGroup == null) {
                              throw new NoSuchElementException("Missing allUsersGroup for tenantId: " + channelEntity.getTenantId());
                        }
                        final ChannelPermissionKafkaDto allUserGroupReader =
                            new ChannelPermissionKafkaDto(allUsersGroup.getGroupId().toString(), READER);
                        permissions.add(allUserGroupReader);
                  }

                  // for loggedInMayRead a reader has to be added if the loggedInMayWrite is not present.
                  if (membersMayWrite) {
                        //all members may write -> set WRITER
                        permissions.addAll(addAllMembers(entityId, allChannelAdmins, WRITER));
                  } else if (membersMayRead && !loggedInMayRead) { //do not add members as READER if loggedInUsers are READER
                        //all members may read -> set READER
                        permissions.addAll(addAllMembers(entityId, allChannelAdmins, READER));
                  }
            }

            // Person-role groups are appended after the member entries. Both LOGGED_IN flags are
            // passed on, so role-based write access follows the same settings.
            final Optional<TenantId> defaultTenant = _tenantService.getOnlyTenant();
            if (defaultTenant.isPresent()) { //only add person roles if it's not a multi tenant environment
                  //add persons with certain roles
                  permissions.addAll(addPersonRoles(channelEntity, loggedInMayRead, loggedInMayWrite));
            }

            return permissions;
      }

      // Drops anyone who is also an admin, so such a person appears only once, as MANAGER.
      // Example: admins {p1} and members {p1, p2} give a single entry, for p2, with the given
      // role.
      @Nonnull
      private List<ChannelPermissionKafkaDto> addAllMembers(
          final EntityId entityId,
          final Set<PersonId> allChannelAdmins,
          final String role) {
            final ImmutableSet<PersonId> allChannelMembers = _migrationDao.getAllChannelMembers(entityId);
            final List<PersonId> allChannelMembersList = new ArrayList<>(allChannelMembers);
            allChannelMembersList.removeIf(allChannelAdmins::contains);

            return convertPersonsToPermissionKafkaDto(Set.copyOf(allChannelMembersList), role);
      }

      // Turns the channel's person roles into user-group permissions. A role becomes WRITER if it
      // may edit and may also read, or if every logged-in user may read. A role that may only read
      // becomes READER. When every logged-in user may write, reader roles also become writer
      // candidates. Example: VISIBILITY={A,B}, ENTITY_EDIT={B,C} and both flags false give B as
      // WRITER and A as READER. C is dropped because it is not under VISIBILITY.
      @Nonnull
      private List<ChannelPermissionKafkaDto> addPersonRoles(
          final DBEntity channelEntity,
          final boolean loggedInMayRead,
          final boolean loggedInMayWrite) {

            final List<ChannelPermissionKafkaDto> permissions = new ArrayList<>();
            final EntityId entityId = channelEntity.getId();
            final ImmutableSetMultimap<DBPrivacyType, String> privacyTypeToPersonRole =
                _personRolesMigrationService.getPersonRolesForChannel(entityId);

            if (privacyTypeToPersonRole != null && !privacyTypeToPersonRole.isEmpty()) {
                  final Set<String> readerRoles = privacyTypeToPersonRole.get(DBPrivacyType.VISIBILITY);
                  final Set<String> configuredWriterRoles = privacyTypeToPersonRole.get(DBPrivacyType.ENTITY_EDIT);

                  // if all logged-in users may write, the reader roles also get write access
                  final Stream<String> writerRolesStream = loggedInMayWrite
                      ? Stream.concat(configuredWriterRoles.stream(), readerRoles.stream())
                      : configuredWriterRoles.stream();

                  // Collecting into a set removes roles that appear twice after the concat. For
                  // example, B under both types is kept once.
                  final Set<String> writerRoles = writerRolesStream
                      .filter(r -> {
                            if(loggedInMayRead){
                                  //if every person can potentially read, then all roles can be added with WRITE permission
                                  return true;
                            }
                            return readerRoles.contains(r); //make sure write rights are only given to persons who can read
                      })
                      .collect(Collectors.toSet());

                  if (!writerRoles.isEmpty()) {
                        permissions.addAll(
                            createUserGroupAndAddToPermissions(writerRoles, channelEntity.getTenantId(), WRITER));
                  }

                  //TODO map reduce of payload size can happen here (pass all roles with READ/Write into KAFKA and handle
                  // grouping and de-duplication on onx.news side)

                  final Set<String> effectiveReaderRoles = readerRoles.stream()
                      .filter(r -> !writerRoles.contains(r)) //only add reader-roles that do not have higher rights (duplicates)
                      .collect(Collectors.toSet());

                  // effectiveReaderRoles holds only the reader roles not already granted WRITER,
                  // so no group gets both roles. If it is empty, the call below adds nothing.
                  if (!readerRoles.isEmpty()) {
                        permissions.addAll(
                            createUserGroupAndAddToPermissions(effectiveReaderRoles, channelEntity.getTenantId(), READER));
                  }
            }
            return permissions;
      }

      // Grants newRole to the user group of each role. getUserGroupForRole may create that group
      // and record its mapping the first time a role is seen. The result follows the set's
      // iteration order.
      private List<ChannelPermissionKafkaDto> createUserGroupAndAddToPermissions(
          final Set<String> personRoles,
          final TenantId tenantId,
          final String newRole) {
            final List<ChannelPermissionKafkaDto> permissions = new ArrayList<>();

            for (final String personRole : personRoles) {
                  final UserGroupId userGroupId = _personRolesMigrationService.getUserGroupForRole(
                      tenantId,
                      personRole);
                  permissions.add(new ChannelPermissionKafkaDto(userGroupId.toString(), newRole));
            }
            return permissions;
      }

      // Builds one entry per subscriber of this channel, and each entry gets a fresh random id, so
      // the ids differ between runs. SUBSCRIBED sets notificationsEnabled and UNSUBSCRIBED sets
      // userHasUnsubscribed. Any other state leaves both flags false.
      @Nonnull
      private List<ChannelSubscriptionKafkaDto> getSubscribers(final DBEntity channelEntity) {
            final ImmutableList<SubscriptionModel> subscribers =
                _newsMigrationDao.getSubscribers(Set.of(channelEntity.getId()));

            return subscribers.stream()
                .map(subscriber -> {
                      final String id = "PERSONAL_SUBSCRIPTION," + UUID.randomUUID();

                      return new ChannelSubscriptionKafkaDto(id,
                          "PROFILE," + subscriber.getSubscriberId(),
                          subscriber.getState() == SubscriptionState.SUBSCRIBED,
                          subscriber.getState() == SubscriptionState.UNSUBSCRIBED);
                })
                .collect(Collectors.toList());
      }

      // Grants each person the given role, using the person id prefixed with PROFILE as the
      // grantee id. An empty set gives an empty list.
      @Nonnull
      private List<ChannelPermissionKafkaDto> convertPersonsToPermissionKafkaDto(
          final Set<PersonId> personIds,
          final String role) {
            return personIds.stream()
                .map(personId -> new ChannelPermissionKafkaDto("PROFILE," + personId.getId(),
                    role))
                .collect(Collectors.toList());
      }

      // Records are keyed by the prefixed channel id. The send result is awaited so that a failed
      // send aborts the caller's transaction.
      private void publishToKafka(final ChannelKafkaDto channelKafkaDto) {
            if (_producer == null) {
                  return;
            }
            final String channelId = channelKafkaDto.getId();
            try {
                  _producer.send(new ProducerRecord<>("just.toro.migration.news", channelId, channelKafkaDto.toTopicJson())).get();
            } catch (final InterruptedException e) {
                  // Restores the interrupt flag before rethrowing, so callers further up can still
                  // see that the thread was interrupted.
                  Thread.currentThread().interrupt();
                  throw new IllegalStateException("Publishing channel " + channelId + " failed", e);
            } catch (final ExecutionException e) {
                  throw new IllegalStateException("Publishing channel " + channelId + " failed", e);
            }
      }
}
