/*
 * Runs the time-driven steps of an entity version's life: publishing at its release date,
 * archiving at its expiration date, and a notice to the entity's admin a fixed number of days
 * before expiration. At startup a fixed-rate refresh is scheduled (one hour by default). On the
 * master node, each run looks one refresh interval ahead and hands the due work to the
 * TaskScheduler with a short offset. Work that is already due runs at once. Release events trigger
 * the same steps without the offset. Archive notices are recorded in a DAO, and a version that
 * already has a notice gets no second one.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityVersionPublisherForTest;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionWillGetArchivedEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityVersionArchiveNoticeDAO;
import de.braretix.onx.container.integration.persistence.EntityVersionDAO;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.toolbox.clock.Clock;

import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PostConstruct;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class EntityVersionPublisherImpl implements ServerEventHandler, EntityVersionPublisherForTest {

  public static final Logger LOG = LoggerFactory.getLogger(EntityVersionPublisherImpl.class);

  /**
   * Lead time of the archive notice. It is also the look-ahead in days that refresh uses to find
   * versions needing a notice.
   */
  protected static final int DAYS_BEFORE_EXPIRATION_NOTICE = 30;

  // 1 Hour
  protected static final long DEFAULT_REFRESH_RATE = TimeUnit.HOURS.toMillis(1);

  /**
   * Extra delay added to tasks scheduled from refresh.
   */
  protected static final int SCHEDULE_OFFSET_IN_SECONDS = 30;

  private final EntityVersionDAO _entityVersionDao;

  private final EntityVersionService _entityVersionService;

  private final Clock _clock;

  private final TaskScheduler _taskScheduler;

  private final EntityAdministrationWorkflowService _entityAdministrationService;

  private final ClusterConfiguration _clusterConfiguration;

  private final EntityVersionArchiveNoticeDAO _archiveNoticeDAO;

  private final JCEventBus _eventBus;

  /**
   * Non-final so the setter can change it. The periodic schedule uses the value current when
   * afterPropertiesSet runs, while refresh reads it on every run.
   */
  private long _refreshIntervalInMillis = DEFAULT_REFRESH_RATE;

  @Autowired
  public EntityVersionPublisherImpl(final EntityVersionDAO entityVersionDao,
                                    final EntityVersionService entityVersionService,
                                    final Clock clock,
                                    final @Qualifier("jucoScheduler") TaskScheduler taskScheduler,
                                    final EntityAdministrationWorkflowService entityAdministrationService,
                                    final ClusterConfiguration clusterConfiguration,
                                    final EntityVersionArchiveNoticeDAO entityVersionArchiveNoticeDAO,
                                    final JCEventBus eventBus) {
    _entityVersionDao = entityVersionDao;
    _entityVersionService = entityVersionService;
    _clock = clock;
    _taskScheduler = taskScheduler;
    _entityAdministrationService = entityAdministrationService;
    _clusterConfiguration = clusterConfiguration;
    _archiveNoticeDAO = entityVersionArchiveNoticeDAO;
    _eventBus = eventBus;
  }

  @PostConstruct
  public void afterPropertiesSet() {
    // A zero or negative interval disables the periodic refresh. Otherwise the first run is at the
    // clock's current time.
    if (_refreshIntervalInMillis > 0) {
      _taskScheduler.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          refresh();
        }
      }, _clock.now().toDate(), _refreshIntervalInMillis);
    }
  }

  @Override
  public void refresh() {

    // On non-master nodes refresh does nothing, so this scheduling work runs on the master only.
    if (!_clusterConfiguration.isMaster()) {
      return;
    }

    // End of the look-ahead window. With an interval of one hour and a current time of 10:00, the
    // DAO queries below receive 11:00.
    final DateTime nextRefresh = _clock.now().plus(_refreshIntervalInMillis);
    final ImmutableList<EntityVersion> versions = _entityVersionDao.getReleasedVersions(nextRefresh.toDate());
    for (final EntityVersion version : versions) {
      scheduleEntityVersionPublishing(version, true);
    }

    final ImmutableList<EntityVersion> publishedVersions = _entityVersionDao.getPublishedVersionsWithExpirationDate(nextRefresh.toDate());
    for (final EntityVersion version : publishedVersions) {
      scheduleEntityVersionArchiving(version, true);
    }

    // The notice window is shifted by the lead time. At 10:00 on day 0 with a one-hour interval,
    // it covers 10:00 to 11:00 on day 30, so each expiration is normally caught by exactly one
    // run.
    final DateTime earliestArchiveTimeForNotification = _clock.now().plusDays(DAYS_BEFORE_EXPIRATION_NOTICE);
    final DateTime latestArchiveTimeForNotification = earliestArchiveTimeForNotification.plus(_refreshIntervalInMillis);
    final ImmutableList<EntityVersion> versionsForArchiveNotifications = _entityVersionDao.getPublishedVersionsWithExpirationDateBetween(earliestArchiveTimeForNotification.toDate(),
                                                                                                                                         latestArchiveTimeForNotification.toDate());
    for (final EntityVersion version : versionsForArchiveNotifications) {
      scheduleArchiveNoticeNotification(version, true);
    }
  }

  /**
   * A release date in the future is scheduled. A missing release date, or one that is now or past,
   * publishes immediately.
   */
  private void scheduleEntityVersionPublishing(final EntityVersion version, final boolean withOffset) {
    final DateWithoutTimezone releaseDate = version.getReleaseDate();
    if (releaseDate != null) {

      final DateTime now = _clock.now();
      final DateTime releaseTime = new DateTime(releaseDate);
      final EntityVersionId versionId = version.getId();
      if (now.isBefore(releaseTime)) {
        schedule(new Runnable() {

          @Override
          public void run() {
            _entityVersionService.publishVersion(versionId);
          }
        }, releaseTime, withOffset);
        // Returning here keeps the immediate publish below from also running.
        return;
      }
    }

    _entityVersionService.publishVersion(version.getId());
  }

  private void schedule(final Runnable task, final DateTime time, final boolean withOffset) {
    // With the offset, a task due at 12:00:00 runs at 12:00:30; without it, at 12:00:00.
    _taskScheduler.schedule(task, withOffset ? time.plusSeconds(SCHEDULE_OFFSET_IN_SECONDS).toDate() : time.toDate());
  }

  private void scheduleEntityVersionArchiving(final EntityVersion version, final boolean withOffset) {
    final DateTime now = _clock.now();
    // Throws when there is no expiration date. refresh queries only versions that have one, and
    // the event handler checks for it first.
    final DateTime expireTime = new DateTime(Preconditions.checkNotNull(version.getExpirationDate()));
    final EntityVersionId versionId = version.getId();
    // The archive status is resolved now, from the version's entity type, and captured by the
    // scheduled task.
    final EntityStatus archiveStatus = _entityVersionService.getStatusForStaticStatus(version.getStatus().getEntityType(),
                                                                                      ReleaseProcessStatus.ARCHIVED);
    // A future expiration is scheduled. An expiration that is now or past archives immediately.
    if (now.isBefore(expireTime)) {
      schedule(new Runnable() {
        @Override
        public void run() {
          _entityVersionService.markAsArchived(versionId, archiveStatus);
        }
      }, expireTime, withOffset);
    } else {
      _entityVersionService.markAsArchived(versionId, archiveStatus);
    }
  }

  private void scheduleArchiveNoticeNotification(final EntityVersion version, final boolean withOffset) {
    final DateTime now = _clock.now();
    final DateTime expireTime = new DateTime(version.getExpirationDate());
    final DateTime archiveNotificationTime = expireTime.minusDays(DAYS_BEFORE_EXPIRATION_NOTICE);

    // The notice time is the expiration minus 30 days and is scheduled only if it is not in the
    // past. Expiring in 20 days gives a notice time 10 days ago, so no notice is sent.
    if (archiveNotificationTime.isEqual(now) || archiveNotificationTime.isAfter(now)) {
      schedule(new ArchiveNotificationRunnable(version.getId()), archiveNotificationTime, withOffset);
    }
  }

  @ParametersAreNonnullByDefault
  private final class ArchiveNotificationRunnable implements Runnable {

    private final EntityVersionId _versionId;

    public ArchiveNotificationRunnable(final EntityVersionId versionId) {
      _versionId = versionId;
    }

    @Override
    public void run() {
      // An existing record means a notice was already sent, so at most one notice goes out per
      // version.
      if (_archiveNoticeDAO.exists(_versionId)) {
        return;
      }
      final EntityVersion version = _entityVersionService.getVersionById(_versionId);
      // Only versions still in the published state get a notice; the check compares status names.
      if (version != null && version.getStatus().getName().equals(ReleaseProcessStatus.PUBLISHED.getName())) {
        final EntityMember admin = _entityAdministrationService.getAdmin(version.getEntityId());
        // Without an admin, nothing is recorded and no event is posted.
        if (admin != null) {
          // The record is written before the event is posted.
          _archiveNoticeDAO.insert(_versionId);
          _eventBus.post(new EntityVersionWillGetArchivedEvent(admin.getPersonId(),
                                                               version,
                                                               DAYS_BEFORE_EXPIRATION_NOTICE));
        }
      }
    }
  }

  @Subscribe
  @AllowConcurrentEvents
  public void handleEntityVersionReleaseEvent(final EntityVersionReleaseEvent event) {
    // Handles release events. Guava's @AllowConcurrentEvents lets the bus call this concurrently.
    // There is no offset and no master check here.
    scheduleEntityVersionPublishing(event.getVersion(), false);

    // Archiving and the notice need an expiration date, while publishing is handled regardless.
    if (event.getVersion().getExpirationDate() != null) {
      scheduleEntityVersionArchiving(event.getVersion(), false);
      scheduleArchiveNoticeNotification(event.getVersion(), false);
    }
  }

  public void setRefreshIntervalInMinutes(final int refreshIntervalInMinutes) {
    // Converts minutes to milliseconds, so 15 gives 900000. The fixed-rate schedule picks up the
    // new value only if this is called before afterPropertiesSet.
    _refreshIntervalInMillis = TimeUnit.MINUTES.toMillis(refreshIntervalInMinutes);
  }
}
