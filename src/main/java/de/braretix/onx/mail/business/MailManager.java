package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;

/**
 * Sends mails to persons.
 */
public interface MailManager {
	/**
	 * Sends a mail massage to the given person using the given template and the
	 * given {@link MailTemplateContext}.
	 * 
	 * @param template
	 *            mail templated.
	 * @throws SendMailException
	 *             if mail could not be send.
	 */
	void sendMail(@Nonnull final EMailTemplate template)
			throws SendMailException;

	/**
	 * Sends a mail with generated subject and text to the given person.
	 * 
	 * @param recipient
	 *            mail recipient.
	 * @param subject
	 *            subject of the email.
	 * @param text
	 *            text of the email.
	 * @param mailType
	 *            type of the mail.
	 */
	void sendMail(@Nonnull final DBPerson recipient,
			@Nonnull final String subject, @Nonnull final String text,
			@Nonnull final MailType mailType);
}
