package de.braretix.onx.mail.business;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.model.DBPerson;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A generic class to describe email templates.
 */
public class EMailTemplate {

	private final Collection<DBPerson> _recipients;
	private final String _subject;
	private final MailType _subjectType;
	private final MailTemplateContext _context;
	private final MailType _type;
	private final String _locale;
	private final EntityType _entityType;

	public EMailTemplate(@Nonnull final MailType type,
			@Nullable final EntityType entityType,
			@Nonnull final MailTemplateContext context,
			@Nonnull final MailType subjectType,
			@Nonnull final Collection<DBPerson> recipients) {
		// The subject text is empty, so the mail subject comes from the template chosen by
		// subjectType.
		this(type, entityType, context, "", subjectType, recipients, null);
	}

	public EMailTemplate(@Nonnull final MailType type,
			@Nullable final EntityType entityType,
			@Nonnull final MailTemplateContext context,
			@Nonnull final String subject,
			@Nonnull final Collection<DBPerson> recipients) {
		// A literal subject is paired with MailType.STATIC, whose template string is always empty.
		this(type, entityType, context, subject, MailType.STATIC, recipients,
				null);
	}

	/**
	 * @param type
	 * @param entityType
	 * @param context
	 * @param subject
	 * @param subjectType
	 * @param recipients
	 * @param locale
	 *            Optional locale the overrides the locale of the mails
	 *            recipient.
	 */
	private EMailTemplate(@Nonnull final MailType type,
			@Nullable final EntityType entityType,
			@Nonnull final MailTemplateContext context,
			@Nullable final String subject,
			@Nonnull final MailType subjectType,
			@Nonnull final Collection<DBPerson> recipients,
			@Nullable final String locale) {
		// Only this constructor accepts a locale. Both public constructors pass null, so getLocale
		// returns null for every instance they build.
		this._entityType = entityType;
		this._type = type;
		this._context = context;
		// Null is only possible through this private constructor. The public ones pass "" or the
		// caller's subject.
		this._subject = subject;
		this._subjectType = subjectType;
		// The recipients collection is stored and returned without a copy, so changes the caller
		// makes to it are visible here.
		this._recipients = recipients;
		this._locale = locale;
	}

	/**
	 * @return {@link #_context}.
	 */
	@Nonnull
	public MailTemplateContext getContext() {
		return this._context;
	}

	/**
	 * @return {@link #_type}.
	 */
	@Nonnull
	public MailType getType() {
		return this._type;
	}

	/**
	 * @return _subject
	 */
	@CheckForNull
	public String getSubject() {
		return this._subject;
	}

	/**
	 * @return {@link #_subjectType}.
	 */
	@Nonnull
	public MailType getSubjectType() {
		return this._subjectType;
	}

	/**
	 * @return {@link #_locale}.
	 */
	@CheckForNull
	public String getLocale() {
		return this._locale;
	}

	/**
	 * @return {@link #_recipients}.
	 */
	@Nonnull
	public Collection<DBPerson> getRecipients() {
		return this._recipients;
	}

	/**
	 * @return {@link #_entityType}.
	 */
	@CheckForNull
	public EntityType getEntityType() {
		return this._entityType;
	}

}
