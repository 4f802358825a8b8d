/*
 * Converts the notification migration status between the business model and the DAO's stored
 * record, in both directions. All three fields pass through unchanged.
 */
package de.braretix.onx.notifications.business.impl;

import de.braretix.onx.notifications.business.NotificationReadWriteDataService;
import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;
import de.braretix.onx.notifications.integration.persistence.DBNotificationMigrationStatus;
import de.braretix.onx.notifications.integration.persistence.NotificationDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NotificationReadWriteDataServiceImpl implements NotificationReadWriteDataService {
    private final NotificationDAO _notificationDao;

    @Autowired
    public NotificationReadWriteDataServiceImpl(NotificationDAO notificationDao) {
        _notificationDao = notificationDao;
    }


    @Override
    public NotificationMigrationStatus getNotificationMigrationStatus() {
        final DBNotificationMigrationStatus status = _notificationDao.getNotificationMigrationStatus();
        // With no stored record, it returns a not-running status with null id and start date, so
        // startMigrate starts a run from no cursor.
        return status != null ? new NotificationMigrationStatus(status.isRunning(), status.getLastMigratedNotificationId(), status.getMigrationStartAt()) :
                new NotificationMigrationStatus(false, null, null);
    }

    /**
     * Builds a new DB record from all three fields on each call; migrate calls this once per
     * handled notification.
     */
    @Override
    public void setNotificationMigrationStatus(NotificationMigrationStatus migrationStatus) {
        final DBNotificationMigrationStatus dbMigrationStatus = new DBNotificationMigrationStatus();
        dbMigrationStatus.setRunning(migrationStatus.isRunning());
        dbMigrationStatus.setMigrationStartAt(migrationStatus.getMigrationStartAt());
        dbMigrationStatus.setLastMigratedNotificationId(migrationStatus.getLastMigratedNotificationId());
        _notificationDao.setNotificationMigrationStatus(dbMigrationStatus);
    }
}
