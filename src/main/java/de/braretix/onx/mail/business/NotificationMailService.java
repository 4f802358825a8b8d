package de.braretix.onx.mail.business;

import de.braretix.notificationclient.model.NotificationMail;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sending mails regarding notifications.
 *
 */
@ParametersAreNonnullByDefault
public interface NotificationMailService {

	/**
	 * Send mail regarding the new unread notification to the given recipient.
	 *
	 * @param toSend
	 *            notification mail with its data
	 * @param recipient
	 *            recipient of the mail
	 */
	void sendNotificationEmail(NotificationMail toSend, DBPerson recipient);

}
