package de.braretix.onx.mail.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * {@link MailServiceOld} for sending mails to onx system recipients.
 */
public interface MailServiceOld {

	/**
	 * Sends a mail to onx system.
	 * 
	 * @param reportedPerson
	 *            the person that was blocked
	 */
	void sendReportBlockedUserMail(@Nonnull final PersonId reportedPerson);

}
