/*
 * Moves open notifications from the last twelve months out of the notification DAO and re-sends
 * them as new-style notifications through the notification producer. When the application is
 * ready, startMigrate reads the persisted migration status. Unless another run is marked running
 * and started less than 24 hours ago, it hands the work to a single background thread. migrate
 * pages through notifications in batches after the last migrated id and converts each one by its
 * type, using the dispatcher and several lookup services. It stamps each result with the old
 * creation time and dispatches it. The status, with the last handled id, is saved after every
 * notification, so an interrupted run resumes where it stopped; the final save clears the running
 * flag.
 */
package de.braretix.onx.notifications.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.notificationclient.NotificationProducer;
import de.braretix.notificationclient.model.Notification;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.EntityLinkUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityMemberInvitationReadDataService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityRecommendationDAO;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.notifications.business.NotificationAttribute;
import de.braretix.onx.notifications.business.NotificationDispatcher;
import de.braretix.onx.notifications.business.NotificationMigrationService;
import de.braretix.onx.notifications.business.NotificationReadWriteDataService;
import de.braretix.onx.notifications.business.model.BaseNotification;
import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;
import de.braretix.onx.notifications.integration.persistence.NotificationDAO;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.person.integration.persistence.FriendsDAO;
import de.braretix.onx.person.shared.model.PersonIdWithMessage;
import de.braretix.onx.tasks.business.TaskListService;
import de.braretix.onx.tasks.business.TaskService;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.business.model.TaskListBO;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class NotificationMigrationServiceImpl implements NotificationMigrationService {

    private static final Logger LOG = LoggerFactory.getLogger(NotificationMigrationServiceImpl.class);

    /**
     * Maximum number of notifications fetched per DAO call; each loop pass in migrate handles one
     * such page.
     */
    private static final int BATCH_SIZE = 1000;
    /**
     * Lower bound for the query: only notifications since today minus this many months are
     * fetched, so a run on any day reaches back to the same day a year earlier.
     */
    private static final int CUT_OFF_TIME_IN_MONTHS = 12;
    /**
     * 24 hours, i.e. 86,400,000 ms; a status marked running whose start is older than this counts
     * as abandoned, and a new run may take over.
     */
    private static final long MIGRATION_TIMEOUT_IN_MS = TimeUnit.HOURS.toMillis(24);
    /**
     * Day count handed to the dispatcher when rebuilding will-get-archived notifications.
     */
    private static final int DAYS_BEFORE_EXPIRATION_NOTICE = 30;

    private final NotificationDAO _notificationDAO;
    private final NotificationDispatcher _notificationDispatcher;
    private final NotificationProducer _notificationProducer;
    private final EntityMemberInvitationReadDataService _entityMemberInvitationReadDataService;
    private final FriendsDAO _friendsDao;
    private final EntityRecommendationDAO _entityRecommendationDao;
    private final EntityVersionService _entityVersionService;
    private final TaskService _taskService;
    private final TaskListService _taskListService;
    private final NotificationReadWriteDataService _notificationReadWriteDataService;

    /**
     * One worker thread, so tasks from repeated startMigrate calls on this instance run one after
     * another, never in parallel; threads are named with an incrementing number.
     */
    private final ScheduledExecutorService _executorService =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setNameFormat( "NotificationMigrationServiceImpl-%d" ).build() );

    @Autowired
    public NotificationMigrationServiceImpl(NotificationDAO notificationDao,
                                            NotificationDispatcher notificationDispatcher,
                                            NotificationProducer notificationProducer,
                                            EntityMemberInvitationReadDataService entityMemberInvitationReadDataService,
                                            FriendsDAO friendsDao,
                                            EntityRecommendationDAO entityRecommendationDao,
                                            EntityVersionService entityVersionService,
                                            TaskService taskService,
                                            TaskListService taskListService,
                                            NotificationReadWriteDataService notificationReadWriteDataService) {
        _notificationDAO = notificationDao;
        _notificationDispatcher = notificationDispatcher;
        _notificationProducer = notificationProducer;
        _entityMemberInvitationReadDataService = entityMemberInvitationReadDataService;
        _friendsDao = friendsDao;
        _entityRecommendationDao = entityRecommendationDao;
        _entityVersionService = entityVersionService;
        _taskService = taskService;
        _taskListService = taskListService;
        _notificationReadWriteDataService = notificationReadWriteDataService;
    }


    /**
     * Runs on ApplicationReadyEvent and returns at once; the migration itself runs on the executor
     * thread.
     */
    @Override
    @EventListener(ApplicationReadyEvent.class)
    public void startMigrate() {
        final NotificationMigrationStatus migrationStatus = _notificationReadWriteDataService.getNotificationMigrationStatus();
        final Date migrationStartDate = migrationStatus.getMigrationStartAt();
        // a migration marked as running for longer than the timeout is treated as aborted
        boolean migrationTimedOut =
                migrationStartDate != null && System.currentTimeMillis() - migrationStartDate.getTime() > MIGRATION_TIMEOUT_IN_MS;
        // Example: running and started 2 hours ago returns here; running and started 25 hours ago
        // has timed out, so a new run starts from the stored last id. A running status with a null
        // start date can never time out and always returns here.
        if (migrationStatus.isRunning() && !migrationTimedOut) {
            LOG.info("Notification migration was triggered, but a notification migration proccess is still running.");
            return;
        }


        // Runtime exceptions are logged, not rethrown. A failure after migrate has saved a running
        // status leaves it marked running, so later startups skip until the 24-hour timeout
        // passes.
        _executorService.execute(() -> {
            try {
                migrate(migrationStatus);
            } catch (RuntimeException e) {
                LOG.error("Failed to migrate notifications.", e);
            }
        });
    }

    /**
     * Loops until the DAO returns an empty page and tracks two counters. "processed" counts every
     * fetched notification; "migrated" counts only those actually dispatched. Their difference is
     * reported as skipped.
     */
    private void migrate(NotificationMigrationStatus migrationStatus) {
        LOG.info("Migration of notifications started.");

        final Date startTime = new Date();

        // Computed once per run, so every page of this run uses the same cut-off date.
        final LocalDate since = LocalDate.now().minusMonths(CUT_OFF_TIME_IN_MONTHS);
        // Cursor taken from the stored status; it is passed to the DAO so an earlier run's
        // progress carries over into this one.
        NotificationId lastMigratedNotificationId = migrationStatus.getLastMigratedNotificationId();

        // Marks the run as started before any work, with a fresh start time, so another startup
        // within the timeout sees it running and does not begin a second run.
        _notificationReadWriteDataService.setNotificationMigrationStatus(new NotificationMigrationStatus(true, lastMigratedNotificationId, startTime));

        int migratedNotificationsCount = 0;
        int processedNotificationCount = 0;

        // Each call returns up to BATCH_SIZE notifications after the cursor; a first empty result
        // skips the loop, and the status is saved as not running straight away.
        ImmutableList<BaseNotification> openNotifications = _notificationDAO.getOpenNotificationsSince(since, lastMigratedNotificationId, BATCH_SIZE);
        int batchCount = openNotifications.size();

        while (openNotifications.size() > 0) {
            LOG.info("Started to migrate batch of " + batchCount + " open notifications.");
            // Counted before conversion, so failed and null conversions are included; the first
            // log's "Total migrated" figure is this processed total.
            processedNotificationCount += batchCount;

            for (BaseNotification oldNotification : openNotifications) {
                Notification notification = null;
                // Conversion failures are caught per notification, so one bad record is logged and
                // skipped instead of ending the whole run.
                try {
                    notification = convertToNotification(oldNotification);
                } catch (RuntimeException e) {
                    LOG.error("Failed to convert notification " + oldNotification.getId(), e);
                }
                // A null result, from a missing subject, attribute or lookup, is skipped without
                // dispatch but still counts as processed.
                if (notification != null) {
                    _notificationProducer.dispatchNotification(notification);
                    migratedNotificationsCount++;
                }
                // The cursor advances past skipped notifications too, so neither this run nor a
                // resumed one will retry them.
                lastMigratedNotificationId = oldNotification.getId();
                // Saved after every notification, so a full page of 1000 means 1000 status writes.
                // A restart resumes right after the last saved id.
                _notificationReadWriteDataService.setNotificationMigrationStatus(new NotificationMigrationStatus(true, lastMigratedNotificationId, startTime));
            }

            // Skipped is processed minus migrated; e.g. 1000 processed with 990 dispatched logs 10
            // skipped.
            LOG.info("Migrate batch of " + batchCount + " open notifications finished." + "\nTotal migrated notifications: " +
                    processedNotificationCount + "\nTotal skipped notifications: " + (processedNotificationCount - migratedNotificationsCount));
            // The next page starts after the id of the last notification in the page just handled.
            openNotifications = _notificationDAO.getOpenNotificationsSince(since, lastMigratedNotificationId, BATCH_SIZE);
            batchCount = openNotifications.size();
        }

        // Clears the running flag but keeps the last id and start time, so a later startup queries
        // again from this id and fetches only notifications added after it.
        _notificationReadWriteDataService.setNotificationMigrationStatus(new NotificationMigrationStatus(false, lastMigratedNotificationId, startTime));
        LOG.info(
                "Migration of " + processedNotificationCount + " open notifications finished." + "\nMigrated notifications: " + migratedNotificationsCount +
                        "\nSkipped notifications: " + (processedNotificationCount - migratedNotificationsCount) + "\nMigration tooks " +
                        (System.currentTimeMillis() - startTime.getTime()) + " ms");

    }

    /**
     * Returns null when the type-specific generator returns null. Otherwise it rebuilds the result
     * with the old notification's creation date as timestamp and withoutPush set to TRUE.
     */
    @CheckForNull
    private Notification convertToNotification(BaseNotification oldNotification) {
        Notification notification = generateNotification(oldNotification);
        return notification != null ? notification.toBuilder()
                .withTimestamp(oldNotification.getCreateDate().toInstant())
                .withWithoutPush(Boolean.TRUE)
                .build() : null;
    }

    /**
     * Chooses a generator by the old type. An unlisted type throws IllegalStateException;
     * convertToNotification lets it through, and migrate's per-item catch logs and skips that
     * notification.
     */
    @CheckForNull
    private Notification generateNotification(BaseNotification oldNotification) {
        switch (oldNotification.getType()) {
            case ADDED_TO_SHARE:
                return generateAddedToShareNotification(oldNotification);
            case CONTACT_REQUEST_NOTIFICATION:
                return generateContactRequestNotification(oldNotification);
            case CONTACT_REQUEST_ACCEPTED_NOTIFICATION:
                return generateContactRequestAcceptedNotification(oldNotification);
            case INVITATION_NOTIFICATION:
                return generateInvitationNotification(oldNotification);
            case RECOMMENDATION_NOTIFICATION:
                return generateRecommendationNotification(oldNotification);
            case JOIN_REQUEST_NOTIFICATION:
                return generateJoinRequestNotification(oldNotification);
            case ENTITY_VERSION_RELEASE_REQUEST_NOTIFICATION:
                return generateEntityVersionReleaseRequestNotification(oldNotification);
            case ENTITY_VERSION_RELEASE_ACCEPTED_NOTIFICATION:
                return generateEntityVersionReleaseAcceptedNotification(oldNotification);
            case ENTITY_VERSION_RELEASE_DENIED_NOTIFICATION:
                return generateEntityVersionReleaseDeniedNotification(oldNotification);
            case ENTITY_VERSION_WILL_GET_ARCHIVED:
                return generateEntityVersionWillGetArchivedNotification(oldNotification);
            case REMOVED_FROM_CONVERSATION:
                return generateRemovedFromConversationNotification(oldNotification);
            case DELETED_CONVERSATION:
                return generateConversationDeletedNotification(oldNotification);
            case TASK_ASSIGNED:
                return generateTaskAssignedNotification(oldNotification);
            case ADDED_TO_TASK_LIST:
                return generateAddedToTaskListNotification(oldNotification);
            case REQUESTED_SHARE_ACCESS:
                return generateRequestShareAccessNotification(oldNotification);
            case INVITED_USER_REGISTERED:
                return generateInvitedUserRegisteredNotification(oldNotification);
            default:
                throw new IllegalStateException("Unsupported notification type " + oldNotification.getType() + " for notification " + oldNotification.getId() + " found.");
        }
    }

    /**
     * Needs the subject to be a TaskListId, else logs and returns null. The list's name comes from
     * the task list service, looked up by that single id.
     */
    @CheckForNull
    private Notification generateAddedToTaskListNotification(BaseNotification oldNotification) {
        ItemId subjectId = oldNotification.getSubjectId();
        if (!(subjectId instanceof TaskListId)) {
            LOG.warn("Cannot generate old notification with id {} to added to task list notification without a taskListId", oldNotification.getId());
            return null;
        }
        final TaskListId taskListId = (TaskListId) subjectId;
        final TaskListBO taskListBO = _taskListService.getTaskLists(ImmutableSet.of(taskListId)).get(taskListId);
        return _notificationDispatcher.generateAddedToTaskListNotification(oldNotification.getOriginatorId(), taskListId, taskListBO.getName(),
                ImmutableSet.of(oldNotification.getReceiverId()));
    }

    /**
     * Needs the subject to be a TaskId. The task is loaded to get its name and attachment URL,
     * which decides between the plain and the recommendation variant.
     */
    @CheckForNull
    private Notification generateTaskAssignedNotification(BaseNotification oldNotification) {
        ItemId subjectId = oldNotification.getSubjectId();
        if (!(subjectId instanceof TaskId)) {
            LOG.warn("Cannot generate old notification with id {} to task assigned notification without a taskId", oldNotification.getId());
            return null;
        }
        final TaskId taskId = (TaskId) subjectId;
        final TaskBO taskBO = _taskService.getTasks(ImmutableSet.of(taskId)).get(taskId);
        final String attachmentUrl = taskBO.getAttachmentUrl();
        // An empty attachment URL skips parsing and yields null. Otherwise the URL is parsed as an
        // entity link using the server token util.
        final EntityId recommendedEntity =
                StringUtil.isEmpty(attachmentUrl) ? null : EntityLinkUtil.parseEntityLink(attachmentUrl, TokenUtilServer.INSTANCE);
        // No entity from the attachment gives a plain task-assigned notification; an entity gives
        // the recommendation variant carrying that entity.
        if (recommendedEntity == null) {
            return _notificationDispatcher.generateTaskAssignedNotification(oldNotification.getOriginatorId(), taskId, taskBO.getName(), oldNotification.getReceiverId());
        } else {
            return _notificationDispatcher
                    .generateRecommendationTaskAssignedNotification(oldNotification.getOriginatorId(), taskId, taskBO.getName(), oldNotification.getReceiverId(),
                            recommendedEntity);
        }
    }

    /**
     * The conversation title attribute is required; the receiver is wrapped as a one-element
     * recipient set.
     */
    @CheckForNull
    private Notification generateConversationDeletedNotification(BaseNotification oldNotification) {
        String conversationTitle = oldNotification.getAttributes().get(NotificationAttribute.CONVERSATION_TITLE);
        if (conversationTitle == null) {
            LOG.warn("Cannot generate old notification with id {} to conversation deleted notification without a conversation title", oldNotification.getId());
            return null;
        }
        return _notificationDispatcher
                .generateConversationDeletedNotification(oldNotification.getOriginatorId(), ImmutableSet.of(oldNotification.getReceiverId()), conversationTitle);
    }

    /**
     * Same title requirement and single-recipient set as the deleted-conversation case.
     */
    @CheckForNull
    private Notification generateRemovedFromConversationNotification(BaseNotification oldNotification) {
        String conversationTitle = oldNotification.getAttributes().get(NotificationAttribute.CONVERSATION_TITLE);
        if (conversationTitle == null) {
            LOG.warn("Cannot generate old notification with id {} to remove from conversation notification without a conversation title", oldNotification.getId());
            return null;
        }
        return _notificationDispatcher
                .generateRemovedFromConversationNotification(oldNotification.getOriginatorId(), ImmutableSet.of(oldNotification.getReceiverId()), conversationTitle);
    }

    /**
     * Addressed to the receiver, together with the version and DAYS_BEFORE_EXPIRATION_NOTICE; no
     * originator is passed.
     */
    @CheckForNull
    private Notification generateEntityVersionWillGetArchivedNotification(BaseNotification oldNotification) {
        final EntityVersion entityVersion = getEntityVersion(oldNotification);
        if (entityVersion == null) {
            LOG.warn("Cannot generate old notification with id {} to entity version will get archived notification without a entityVersion", oldNotification.getId());
            return null;
        }
        return _notificationDispatcher.generateEntityVersionWillGetArchivedNotification(oldNotification.getReceiverId(), entityVersion, DAYS_BEFORE_EXPIRATION_NOTICE);
    }

    /**
     * Built from the originator and the resolved version; the receiver is not passed.
     */
    @CheckForNull
    private Notification generateEntityVersionReleaseDeniedNotification(BaseNotification oldNotification) {
        final EntityVersion entityVersion = getEntityVersion(oldNotification);
        if (entityVersion == null) {
            LOG.warn("Cannot generate old notification with id {} to entity version release denied notification without a entityVersion",
                    oldNotification.getId());
            return null;
        }
        return _notificationDispatcher.generateEntityVersionDeclinedNotification(oldNotification.getOriginatorId(), entityVersion);
    }

    /**
     * Passes the version and the originator, in that order; the receiver is not passed.
     */
    @CheckForNull
    private Notification generateEntityVersionReleaseAcceptedNotification(BaseNotification oldNotification) {
        final EntityVersion entityVersion = getEntityVersion(oldNotification);
        if (entityVersion == null) {
            LOG.warn("Cannot generate old notification with id {} to entity version release accepted notification without a entityVersion", oldNotification.getId());
            return null;
        }
        return _notificationDispatcher.generateEntityVersionReleaseRequestAcceptedNotification(entityVersion, oldNotification.getOriginatorId());
    }

    /**
     * Passes the version and the receiver; the originator is not passed.
     */
    @CheckForNull
    private Notification generateEntityVersionReleaseRequestNotification(BaseNotification oldNotification) {
        final EntityVersion entityVersion = getEntityVersion(oldNotification);
        if (entityVersion == null) {
            LOG.warn("Cannot generate old notification with id {} to entity version release request notification without a entityVersion", oldNotification.getId());
            return null;
        }
        return _notificationDispatcher.generateEntityVersionReviewRequestNotification(entityVersion, oldNotification.getReceiverId());
    }

    /**
     * Returns null when the subject is not an EntityVersionId; otherwise returns what the version
     * service gives for that id, which callers also check for null.
     */
    @CheckForNull
    private EntityVersion getEntityVersion(BaseNotification oldNotification) {
        ItemId subjectId = oldNotification.getSubjectId();
        if (!(subjectId instanceof EntityVersionId)) {
            return null;
        }
        return _entityVersionService.getVersionById((EntityVersionId) subjectId);
    }

    /**
     * Needs an entity id; the receiver becomes the single recipient of the join request.
     */
    @CheckForNull
    private Notification generateJoinRequestNotification(BaseNotification oldNotification) {
        final EntityId entityId = oldNotification.getEntityId();
        if (entityId == null) {
            LOG.warn("Cannot generate old notification with id {} to join request notification without entityId", oldNotification.getId());
            return null;
        }
        return _notificationDispatcher
                .generateEntityJoinRequestNotification(oldNotification.getOriginatorId(), entityId, ImmutableSet.of(oldNotification.getReceiverId()));
    }


    /**
     * Needs an entity id and a stored recommendation for that entity and the receiver; the message
     * comes from that recommendation.
     */
    @CheckForNull
    private Notification generateRecommendationNotification(BaseNotification oldNotification) {
        final EntityId entityId = oldNotification.getEntityId();
        if (entityId == null) {
            LOG.warn("Cannot generate old notification with id {} to recommendation notification without entityId", oldNotification.getId());
            return null;
        }
        final EntityRecommendation recommendation = _entityRecommendationDao.getRecommendationById(entityId, oldNotification.getReceiverId());
        if (recommendation == null) {
            LOG.warn("Cannot generate old notification with id {} to recommendation notification without recommendation", oldNotification.getId());
            return null;
        }
        return _notificationDispatcher.generateEntityRecommendationNotification(oldNotification.getOriginatorId(), oldNotification.getReceiverId(), entityId,
                recommendation.getRecommendationMessage());
    }

    /**
     * Needs an entity id and an internal invitation for that entity and the receiver; the invite
     * message comes from that invitation.
     */
    @CheckForNull
    private Notification generateInvitationNotification(BaseNotification oldNotification) {
        final EntityId entityId = oldNotification.getEntityId();
        if (entityId == null) {
            LOG.warn("Cannot generate old notification with id {} to invitation notification without entityId", oldNotification.getId());
            return null;
        }
        final EntityMemberInternalInvitation invitation = _entityMemberInvitationReadDataService.getInternalInvitationByMemberId(entityId, oldNotification.getReceiverId());
        if (invitation == null) {
            LOG.warn("Cannot generate old notification with id {} to invitation notification without entityId", oldNotification.getId());
            return null;
        }
        return _notificationDispatcher.generateEntityInternalInvitationNotification(oldNotification.getOriginatorId(), entityId,
                ImmutableSet.of(oldNotification.getReceiverId()), invitation.getInviteMessage());
    }

    /**
     * No lookup or check; the dispatcher's result is returned as is.
     */
    @CheckForNull
    private Notification generateContactRequestAcceptedNotification(BaseNotification oldNotification) {
        return _notificationDispatcher.generateContactRequestAcceptedNotification(oldNotification.getOriginatorId(), oldNotification.getReceiverId());
    }

    /**
     * Searches the receiver's pending invitations for one from the originator and takes the first
     * non-null message. If none matches, null is passed as the message and the notification is
     * still built.
     */
    @CheckForNull
    private Notification generateContactRequestNotification(BaseNotification oldNotification) {
        final List<PersonIdWithMessage> invitations = _friendsDao.getInvitations(oldNotification.getReceiverId());
        final Optional<String> message =
                invitations.stream().filter(invitation -> invitation.getId().equals(oldNotification.getOriginatorId())).map(PersonIdWithMessage::getMessage)
                        .filter(Predicates.notNull()).findFirst();

        return _notificationDispatcher
                .generateContactRequestNotification(oldNotification.getOriginatorId(), oldNotification.getReceiverId(), message.isPresent() ? message.get() : null);
    }

    @CheckForNull
    private Notification generateAddedToShareNotification(BaseNotification oldNotification) {
        String shareName = oldNotification.getAttributes().get(NotificationAttribute.SHARE_NAME);
        // The share id is parsed from the root-folder attribute as a UUID. A missing or malformed
        // value throws, which migrate catches and counts as skipped.
        DriveShareId shareId = new DriveShareId(UUID.fromString(oldNotification.getAttributes().get(NotificationAttribute.SHARE_ROOT_FOLDER_ID)));
        return _notificationDispatcher.generateDriveShareAccessGrantNotification(oldNotification.getReceiverId(), oldNotification.getOriginatorId(), shareName, shareId);
    }

    /**
     * Needs both a share name attribute and a DriveShareId subject; if either is missing it
     * returns null without logging.
     */
    @CheckForNull
    private Notification generateRequestShareAccessNotification(BaseNotification oldNotification) {
        final ImmutableMap<NotificationAttribute, String> attributes = oldNotification.getAttributes();
        final ItemId subjectId = oldNotification.getSubjectId();
        final String shareName = attributes.get(NotificationAttribute.SHARE_NAME);
        if (shareName != null && subjectId instanceof DriveShareId) {
            DriveShareId driveShareId = (DriveShareId) subjectId;
            return _notificationDispatcher
                    .generateDriveShareAccessRequestNotification(oldNotification.getOriginatorId(), driveShareId, shareName, ImmutableSet.of(oldNotification.getReceiverId()));
        }
        return null;
    }

    /**
     * No lookup; the receiver becomes the only recipient.
     */
    @CheckForNull
    private Notification generateInvitedUserRegisteredNotification(BaseNotification oldNotification) {
        return _notificationDispatcher.generateInvitedUserRegisteredNotification(oldNotification.getOriginatorId(), ImmutableSet.of(oldNotification.getReceiverId()));
    }
}
