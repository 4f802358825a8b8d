package de.braretix.onx.mail.business;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for generating mail subject, bodies and/or content.
 */
public interface MailTemplateManager {

	/** The base path of the translations. */
	public static final String I18N_BASEPATH = "WEB-INF/classes/i18n/";
	/** The base path of the mail templates. */
	public static final String MAIL_TEMPLATES_BASEPATH = I18N_BASEPATH
			+ "mail/";

	/**
	 * Generates mail Messages from a given {@link EMailTemplate}.
	 * 
	 * @param template
	 *            mail template.
	 * @param subjectPersonId
	 *            The id of the subject person. Used for linking.
	 * @param locale
	 *            Optional locale name (e.g. de_DE) that may be explicitly set
	 *            to override the preferred locale of the resolved person.
	 * @return the generated mail message.
	 * @throws SendMailException
	 */
	@Nonnull
	MailMessageBean getMail(@Nonnull EMailTemplate template,
			@Nonnull String subjectPersonId, @Nullable String locale)
					throws SendMailException;

	/**
	 * Generates a plain text and a html mail Messages from two given template
	 * types and contexts.
	 * 
	 * @param template
	 *            The mail template.
	 * @param subjectPersonId
	 *            The id of the subject person. Used for linking.
	 * @param locale
	 *            Optional locale name (e.g. de_DE) that may be explicitly set
	 *            to override the preferred locale of the resolved person.
	 * @return the generated mail message.
	 * @throws SendMailException
	 */
	@Nonnull
	MailHtmlMessageBean getHtmlMail(@Nonnull MultipartEMailTemplate template,
			@Nonnull String subjectPersonId, @Nullable String locale)
					throws SendMailException;

}
