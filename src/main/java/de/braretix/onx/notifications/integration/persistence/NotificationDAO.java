/*
 * Persistence operations for notifications and for the status record of their migration.
 * insertNotifications writes notifications for a set of receivers and returns a map keyed by
 * receiver with a NotificationId as value. getOpenNotificationsSince reads stored notifications
 * back as BaseNotification snapshots. The migration status can be read and replaced as a
 * DBNotificationMigrationStatus.
 */
package de.braretix.onx.notifications.integration.persistence;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.notifications.business.NotificationAttribute;
import de.braretix.onx.notifications.business.model.BaseNotification;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.notifications.shared.model.NotificationStateType;
import de.braretix.onx.notifications.shared.model.NotificationType;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface NotificationDAO {

    @Deprecated
    @Nonnull
    @VisibleForTesting
    ImmutableMap<PersonId, NotificationId> insertNotifications(NotificationType type, NotificationStateType state, PersonId originatorId,
                                                               Set<PersonId> receiverIds, @Nullable EntityId entityId, @Nullable EntityType entityType,
                                                               @Nullable ItemId subjectId, DateTime createDate, Map<NotificationAttribute, String> attributes);

    /**
     * lastNotificationId may be null, and its type matches the last migrated id kept in
     * DBNotificationMigrationStatus, so a stored status can supply it.
     */
    @Nonnull
    ImmutableList<BaseNotification> getOpenNotificationsSince(LocalDate since, @Nullable NotificationId lastNotificationId, int limit);

    /**
     * Returns null when there is no status to return, so callers must handle a missing status.
     */
    @CheckForNull
    DBNotificationMigrationStatus getNotificationMigrationStatus();

    void setNotificationMigrationStatus(DBNotificationMigrationStatus status);
}
