package de.braretix.onx.mail.business;

import de.braretix.onx.mail.i18n.CommonMails;
import de.braretix.onx.mail.i18n.EntityMails;

import javax.annotation.Nonnull;

/**
 * Resolves the actual template that represents a given {@link MailType} to mail
 * text.
 */
public interface MailTemplateResolver {

	/**
	 * @param commonMails
	 *            The most generic resources for mail keys.
	 * @param entityMails
	 *            The entities API version specific resources for mail keys.
	 * @return The actual template string as saved in the resource properties.
	 */
	@Nonnull
	String getTemplateString(@Nonnull CommonMails commonMails,
			@Nonnull EntityMails entityMails);

}
