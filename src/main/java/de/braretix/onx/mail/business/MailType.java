/*
 * Maps each kind of mail to the template text it uses. Each constant wraps its own anonymous
 * MailTemplateResolver, and the enum implements the same interface by passing both resource
 * bundles on to that resolver, so any MailType can be used wherever a resolver is expected. Most
 * constants read one entry from EntityMails. REPORT_BLOCKED_PERSON reads from CommonMails. STATIC
 * and IMPORTED_USER_GREETING ignore both bundles and return an empty template, and
 * ENTITY_NEW_MEMBERSHIP_BY_IMPORT reuses another constant.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.mail.i18n.CommonMails;
import de.braretix.onx.mail.i18n.EntityMails;

import javax.annotation.Nonnull;

/**
 * Matches a given {@link MailType} to a function the returns the template
 * string stored with the resources.
 */
public enum MailType implements MailTemplateResolver {

	/**
	 * EMailTemplate chooses STATIC as the subject type when it is given a fixed subject string, so
	 * that subject is not looked up in the resources.
	 */
	STATIC(new MailTemplateResolver() {
		@Override
		public String getTemplateString(CommonMails commonMails,
				EntityMails entityMails) {
			return "";
		}
	}),

	REPORT_BLOCKED_PERSON(new MailTemplateResolver() {
		@Override
		public String getTemplateString(CommonMails commonMails,
				EntityMails entityMails) {
			return commonMails.reportBlockedPerson();
		}
	}),

	IMPORTED_USER_GREETING(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return "";
		}
	}),

	MESSAGE_ENTITY(new MailTemplateResolver() {
		@Override
		public String getTemplateString(CommonMails commonMails,
				EntityMails entityMails) {
			return entityMails.messageEntity();
		}
	}),

	MESSAGE_ENTITY_HTML(new MailTemplateResolver() {

		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return entityMails.messageEntityHtml();
		}
	}),

	ENTITY_PARTICIPANT_LIST(new MailTemplateResolver() {
		@Override
		public String getTemplateString(CommonMails commonMails,
				EntityMails entityMails) {
			return entityMails.entityParticipantList();
		}
	}),

	ENTITY_DATA_CHANGED(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return entityMails.entityDataChanged();
		}
	}),

	/**
	 * The _SUBJECT constants resolve subject templates and sit beside matching text constants;
	 * EMailTemplate holds them separately as its subject type.
	 */
	ENTITY_VERSION_WAS_DECLINED_SUBJECT(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return entityMails.versionReviewDeclinedSubject();
		}
	}),

	ENTITY_VERSION_WAS_DECLINED(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return entityMails.versionReviewDeclinedText();
		}
	}),

	ENTITY_VERSION_WAS_ACCEPTED_SUBJECT(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return entityMails.versionReviewAcceptedSubject();
		}
	}),

	ENTITY_VERSION_WAS_ACCEPTED(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return entityMails.versionReviewAcceptedText();
		}
	}),

	ENTITY_VERSION_REVIEW_REQUEST_SUBJECT(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return entityMails.versionReviewRequestSubject();
		}
	}),

	ENTITY_VERSION_REVIEW_REQUEST(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			return entityMails.versionReviewRequestText();
		}
	}),

	ENTITY_NEW_MEMBERSHIP_BY_IMPORT(new MailTemplateResolver() {
		@Override
		public String getTemplateString(final CommonMails commonMails,
				final EntityMails entityMails) {
			// The lookup happens when the method is called, so nothing depends on the order in
			// which constants are initialised. For example, the call goes to
			// ENTITY_PARTICIPANT_LIST and then to entityMails.entityParticipantList(), so both
			// types share one template.
			return ENTITY_PARTICIPANT_LIST.getTemplateString(commonMails,
					entityMails);
		}
	}),

	/**
	 * This semicolon ends the constant list so the field and constructor can follow; the trailing
	 * comma before it lets new constants be appended without touching the previous line.
	 */
	;
	private final MailTemplateResolver _mailTemplateResolver;

	/**
	 * private Constructor.
	 *
	 * @param mailTemplateResolver
	 */
	private MailType(@Nonnull final MailTemplateResolver mailTemplateResolver) {
		this._mailTemplateResolver = mailTemplateResolver;
	}

	@Override
	public String getTemplateString(final CommonMails commonMails,
			final EntityMails entityMails) {
		// For example, MESSAGE_ENTITY_HTML.getTemplateString(c, e) reaches its own resolver and
		// returns e.messageEntityHtml(); c is not read.
		return this._mailTemplateResolver.getTemplateString(commonMails,
				entityMails);
	}

}
