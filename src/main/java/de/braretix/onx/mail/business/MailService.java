package de.braretix.onx.mail.business;

import de.braretix.onx.mail.business.model.DefaultMailModel;
import de.braretix.onx.mail.business.model.ProfileDataMailModel;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * High-level mail service. It takes a mail argument object and sends the mail.
 */
@ParametersAreNonnullByDefault
public interface MailService {
	/** Name of the implementation. */
	public static final String NAME = "mailService";

	/**
	 * Sends profile data.
	 *
	 * @param objBean
	 *            data for mail.
	 */
	void sendProfileData(ProfileDataMailModel objBean);

	/**
	 * Sends a mail.
	 *
	 * @param objBean
	 *            data for mail
	 */
	void sendEmail(DefaultMailModel objBean);

	/**
	 * Sends a mail immediately.
	 *
	 * @param objBean
	 *            data for mail
	 */
	boolean sendEmailImmediately(DefaultMailModel objBean);

	/**
	 * Kind of notification a mail belongs to; a receiver can opt out of each kind.
	 */
	enum MailNotificationType {
		/** Summary of unread chat messages. */
		CHATS
	}

}
