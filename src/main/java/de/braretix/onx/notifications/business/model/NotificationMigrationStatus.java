/*
 * Immutable snapshot of a notification migration: whether it is running, the id of the last
 * notification migrated so far, and when the run started. The start date is cloned on the way in
 * and on the way out, so the snapshot cannot be changed through a shared Date. Both the id and the
 * date may be null, and their getters then return null.
 */
package de.braretix.onx.notifications.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.notifications.shared.model.NotificationId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotificationMigrationStatus {
	private final boolean _running;
	private final NotificationId _lastMigratedNotificationId;
	private final Date _migrationStartAt;

	public NotificationMigrationStatus(boolean running, @Nullable NotificationId lastMigratedNotificationId, @Nullable Date migrationStartAt) {
		_running = running;
		_lastMigratedNotificationId = lastMigratedNotificationId;
		_migrationStartAt = Dates.clone(migrationStartAt);
	}

	public boolean isRunning() {
		return _running;
	}

	@CheckForNull
	public NotificationId getLastMigratedNotificationId() {
		return _lastMigratedNotificationId;
	}

	@CheckForNull
	public Date getMigrationStartAt() {
		return Dates.clone(_migrationStartAt);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("running", _running)
				.add("lastMigratedNotificationId", _lastMigratedNotificationId)
				.add("migrationStartAt", _migrationStartAt)
				.toString();
	}
}
