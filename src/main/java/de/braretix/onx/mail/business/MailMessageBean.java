package de.braretix.onx.mail.business;

import javax.annotation.Nonnull;

/**
 * A bean concerning a mail message to send.
 */
public class MailMessageBean {

	private final String _subject;
	private final String _text;
	/**
	 * A mail address string, not a person. Resolving the person must already have happened.
	 */
	private final String _recipient;
	private final MailType _mailType;

	/**
	 * Creates a new message dto.
	 */
	public MailMessageBean(@Nonnull final String subject,
			@Nonnull final String text, @Nonnull final String recipient,
			@Nonnull final MailType mailType) {
		// No argument is checked for null. All fields are final, so a bean never changes after
		// construction.
		this._subject = subject;
		this._text = text;
		this._recipient = recipient;
		this._mailType = mailType;
	}

	/**
	 * @return see {@link #_subject}.
	 */
	@Nonnull
	public String getSubject() {
		return this._subject;
	}

	/**
	 * @return see {@link #_text}.
	 */
	@Nonnull
	public String getText() {
		return this._text;
	}

	/**
	 * @return see {@link #_recipient}.
	 */
	@Nonnull
	public String getRecipient() {
		return this._recipient;
	}

	/**
	 * @return see {@link #_mailType}.
	 */
	@Nonnull
	public MailType getMailType() {
		return this._mailType;
	}

}
