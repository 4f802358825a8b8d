package de.braretix.onx.mail.business;

/**
 * Globale {@link MailTemplateKey}s that are used throughout the application.
 */
public enum GlobalMailTemplateKeys implements MailTemplateKey {

	// The entity and its primary parent.
	PRIMARY_PARENT_ENTITY, ENTITY,

	// The old and the new person data (only used when a member joints an entity
	// to display previous and new data)..
	ENTITY_OLD_DATA, ENTITY_NEW_DATA,

	// The messages for a email body.
	MESSAGE, MESSAGE_HTML,

	// The subject for a email.
	SUBJECT,

	/**
	 * Each constant is a key into a MailTemplateContext. Constants of different enums stay
	 * distinct keys even if their names are equal.
	 */
	RECIPIENT,

	/** Full information about the sender. */
	SENDER,

	/** An identifier of a person. */
	PERSON,

	/** An identifier of a person that is inviting the recipient. */
	INVITER,

	// A ready-to-use resources (quite often links).
	ACTIVATION_URI, INVITATION_URI, REGISTRATION_URI, ENTITY_URI, STARTPAGE_URI, DOMAIN_URI, PROFILE_URI,

	/**
	 * A bean with the most important onx:constants
	 */
	BASIC_CONSTANTS,

	/** A bean with basic onx:messages. */
	BASIC_MESSAGES,

	SETTINGS, PERSONAL_TITLE, FIRST_NAME, LAST_NAME, EMAIL, PHONE

}
