package de.braretix.onx.mail.business;

import de.braretix.mail.RenderedEmail;

import javax.annotation.Nonnull;

/**
 * Sends prepared mail messages.
 */
public interface MailSender {

	/**
	 * This method sends a plain text mail.
	 * 
	 * @param messageBean
	 *            mail message bean.
	 */
	boolean sendMail(@Nonnull MailMessageBean messageBean);

	/**
	 * This method sends a mixed content mail.
	 * 
	 * @param messageBean
	 *            mail html message bean.
	 */
	boolean sendMixedMail(@Nonnull MailHtmlMessageBean messageBean);

	/**
	 * This method sends a mail with attachments.
	 * 
	 * @param recipient
	 *            recipient of the mail.
	 * @param subject
	 *            subject of mail
	 * @param renderedEmail
	 *            RenderedEmail instance containing mail content and files.
	 * 
	 * @return whether the mail was sent successfully
	 */
	boolean sendMail(@Nonnull String recipient, @Nonnull String subject,
			@Nonnull RenderedEmail renderedEmail);

}
