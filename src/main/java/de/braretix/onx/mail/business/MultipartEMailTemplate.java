package de.braretix.onx.mail.business;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.model.DBPerson;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A version of {@link EMailTemplate} that renders the mail content in two
 * different parts, one plain text and one html.
 */
public class MultipartEMailTemplate extends EMailTemplate {
	/**
	 * Template type for the HTML part. The plain-text type is the inherited getType.
	 */
	private final MailType _htmlType;
	private final MailTemplateContext _htmlContext;

	/**
	 * @param entityType
	 *            The type of onxeo entity.
	 * @param textType
	 *            The type of mail that is rendered for the plain text version
	 *            of the email.
	 * @param htmlType
	 *            The type of mail that is rendered for the html version.
	 * @param textContext
	 * @param htmlContext
	 * @param subject
	 * @param recipients
	 */
	public MultipartEMailTemplate(@Nullable final EntityType entityType,
			@Nonnull final MailType textType,
			@Nonnull final MailType htmlType,
			@Nonnull final MailTemplateContext textContext,
			@Nonnull final MailTemplateContext htmlContext,
			@Nonnull final String subject,
			@Nonnull final Collection<DBPerson> recipients) {
		// Uses the literal-subject constructor, so getType and getContext hold the plain-text part
		// and the subject type is STATIC.
		super(textType, entityType, textContext, subject, recipients);
		this._htmlType = htmlType;
		// Kept separate from the text context, so the two parts can hold different values for the
		// same key.
		this._htmlContext = htmlContext;
	}

	/**
	 * @return {@link #_htmlType}.
	 */
	@Nonnull
	public MailType getHtmlType() {
		return this._htmlType;
	}

	/**
	 * @return {@link #_htmlContext}.
	 */
	@Nonnull
	public MailTemplateContext getHtmlContext() {
		return this._htmlContext;
	}

}
