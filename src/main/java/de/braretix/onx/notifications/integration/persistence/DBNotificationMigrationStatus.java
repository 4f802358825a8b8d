/*
 * Mutable persistence counterpart of NotificationMigrationStatus with the same three fields, read
 * and written through getters and setters. The start date is cloned in both the setter and the
 * getter, so the stored Date is never shared with a caller. A new instance is not running and has
 * a null id and a null date until they are set.
 */
package de.braretix.onx.notifications.integration.persistence;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.notifications.shared.model.NotificationId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBNotificationMigrationStatus {
	private boolean _running;
	private NotificationId _lastMigratedNotificationId;
	private Date _migrationStartAt;

	public boolean isRunning() {
		return _running;
	}

	public void setRunning(boolean running) {
		_running = running;
	}

	@CheckForNull
	public NotificationId getLastMigratedNotificationId() {
		return _lastMigratedNotificationId;
	}

	public void setLastMigratedNotificationId(@Nullable NotificationId lastMigratedNotificationId) {
		_lastMigratedNotificationId = lastMigratedNotificationId;
	}

	@CheckForNull
	public Date getMigrationStartAt() {
		return Dates.clone(_migrationStartAt);
	}

	public void setMigrationStartAt(@Nullable Date migrationStartAt) {
		_migrationStartAt = Dates.clone(migrationStartAt);
	}
}
