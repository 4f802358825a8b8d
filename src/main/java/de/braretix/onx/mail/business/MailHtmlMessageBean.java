package de.braretix.onx.mail.business;

import javax.annotation.Nonnull;

/**
 * A bean concerning a mail message to send.
 */
public class MailHtmlMessageBean extends MailMessageBean {

	/**
	 * The plain-text body is kept by MailMessageBean. This field only adds the HTML part sent
	 * alongside it.
	 */
	private final String _html;

	/**
	 * Creates a new message dto.
	 * 
	 * @param subject
	 *            mail subject
	 * @param text
	 *            mail text
	 * @param html
	 *            html mail content
	 * @param recipient
	 *            mail address of the recipient
	 * @param mailType
	 *            mailType
	 */
	public MailHtmlMessageBean(@Nonnull final String subject,
			@Nonnull final String text, @Nonnull final String html,
			@Nonnull final String recipient, @Nonnull final MailType mailType) {
		// Subject, text, recipient and type are held by the superclass, so senders of plain mails
		// can use this bean unchanged.
		super(subject, text, recipient, mailType);
		this._html = html;
	}

	/**
	 * @return see {@link #_html}.
	 */
	@Nonnull
	public String getHtml() {
		return this._html;
	}

}
