package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.container.server.i18n.EntityPrintPreviewMessages;
import de.braretix.onx.container.shared.i18n.NotificationCenterEntityMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.notificationpush.i18n.NotificationPushMessages;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * @see LocalizedMessages
 */
public interface ServerLocalizedMessages extends LocalizedMessages {

	/**
	 * Returns the messages for generating the preview pages when printing an entity.
	 *
	 * @return the messages.
	 */
	@Nonnull
	EntityPrintPreviewMessages entityPrintPreviewMessages();

	/**
	 * The locale.
	 */
	@Nonnull
	String getLocale();

	/**
	 * @return the messages for core CSV exporting
	 */
	@Nonnull
	CsvExportConstants csvExportConstants();

	/**
	 * @return the messages for the NotificationPush service
	 */
	@Nonnull
	NotificationPushMessages notificationPushMessages();

	/**
	 * Returns the messages for the notification center; never null.
	 */
	@Nonnull
	NotificationCenterMessages notificationCenterMessages();

	/**
	 * Returns notification center messages for the given entity type. The type may be null, and
	 * the result is still required to be non-null.
	 */
	@Nonnull
	NotificationCenterEntityMessages notificationCenterEntityMessages(@Nullable EntityType entityType);

}
