/*
 * Builds and sends SMTP mail through JavaMail, returning true on success and false after logging
 * any failure. Each public send method gets a MimeMessage from createMessage, fills in its body
 * and passes it to addHeadersAndSend, which logs and calls Transport.send. createMessage builds a
 * fresh Session from the current Settings values for every message, then sets sender, recipients,
 * subject, sent date and an optional List-Unsubscribe header. When smtp.override.recipient is
 * non-blank, every message goes to that address instead, and the intended recipient is prefixed to
 * the subject.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.mail.EmailAttachment;
import de.braretix.mail.RenderedEmail;
import de.braretix.onx.mail.business.MailHtmlMessageBean;
import de.braretix.onx.mail.business.MailMessageBean;
import de.braretix.onx.mail.business.MailSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("mailSender")
public class MailSenderImpl implements MailSender
{
	private static final Logger LOG = LoggerFactory.getLogger(MailSenderImpl.class);

	/**
	 * Milliseconds, kept as a string because Session properties are strings; it is used for the
	 * read, connect and write timeouts alike.
	 */
	private static final String TIMEOUT = "60000"; // 60 Sekunden

	@Autowired
	private Settings _settings;

	/**
	 * A blank value means normal delivery; any other value reroutes every message to this address
	 * (see createMessage).
	 */
	@Value("${smtp.override.recipient}")
	private String _overrideRecipient;

	@Override
	public boolean sendMail(final MailMessageBean message)
	{
		final String recipientsAddress = message.getRecipient();
		final String text = message.getText();
		try
		{
			final MimeMessage msg = createMessage(recipientsAddress, message.getSubject());
			// setText on the message itself gives a single-part text/plain body in UTF-8, with no
			// multipart.
			msg.setText(text, Charsets.UTF_8.name());

			addHeadersAndSend(msg);
			return true; // keine Fehler

		}
		catch (MessagingException | RuntimeException e)
		{
			// Checked mail errors and runtime errors both end here, so callers only ever see the
			// boolean.
			LOG.error("Fehler beim Senden der Mail an [" + recipientsAddress + "]\nNachricht:\n[" + text + "]", e);
			return false; // das Senden der Mail ist fehlgeschlagen.
		}
	}


	@Override
	public boolean sendMixedMail(MailHtmlMessageBean msg)
	{
		final String recipientsAddress = msg.getRecipient();
		final String text = msg.getText();
		final String html = msg.getHtml();

		try
		{
			final Message message = createMessage(recipientsAddress, msg.getSubject());
			// In multipart/alternative the parts are the same content in different formats, and
			// clients prefer the last one they can render, so the HTML part is added after the
			// text part.
			final MimeMultipart content = new MimeMultipart("alternative");
			final MimeBodyPart textPart = new MimeBodyPart();
			final MimeBodyPart htmlPart = new MimeBodyPart();
			textPart.setText(text, Charsets.UTF_8.name());
			// setContent with an explicit type is used because setText would label the body
			// text/plain.
			htmlPart.setContent(html, "text/html; charset=\"UTF-8\"");
			content.addBodyPart(textPart);
			content.addBodyPart(htmlPart);

			message.setContent(content);

			addHeadersAndSend(message);
			return true; // erfolgreich gesendet!
		}
		catch (MessagingException | RuntimeException e)
		{
			LOG.error("Error sending mail to [" + recipientsAddress + "]", e);
			// Bodies are logged separately at debug level, so the error line above carries only
			// the address.
			LOG.debug(text);
			LOG.debug(html);
			return false; // mail wurde nicht versendet
		}
	}


	/**
	 * With override "o@x", recipient "a@x" and subject "Hi", the message goes To "o@x" with
	 * subject "a@x#Hi". InternetAddress.parse with strict=false accepts a comma-separated list,
	 * and a malformed address throws AddressException, which the callers catch.
	 */
	@Nonnull
	private MimeMessage createMessage(final String recipientsAddress, final String subject) throws MessagingException
	{
		final Session session = createSession();

		final MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(_settings.getSmtpSender()));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(
			StringUtils.isBlank(_overrideRecipient) ? recipientsAddress : _overrideRecipient,
			false));

		final String unescapedSubject = StringUtils.isBlank(_overrideRecipient)
			? subject
			: recipientsAddress + "#" + subject;
		message.setSubject(escapeSubject(unescapedSubject));

		message.setSentDate(new Date());

		// Each URL is wrapped in angle brackets and joined with ", ", so {a, b} becomes "<a>,
		// <b>". An empty set leaves the header out.
		ImmutableSet<String> listUnsubscribeUrls = _settings.getListUnsubscribeUrls();
		if (!listUnsubscribeUrls.isEmpty()) {
			String joined = FluentIterable.from(listUnsubscribeUrls)
				.transform(url -> "<" + url + ">")
				.join(Joiner.on(", "));
			message.setHeader("List-Unsubscribe", joined);
		}
		return message;
	}

	@Nonnull
	private Session createSession()
	{
		// mail.smtp.auth is "true" only when a non-blank SMTP user name is configured. TLS, host
		// and port come straight from Settings.
		final Properties properties = new Properties();
		properties.put("mail.smtp.starttls.enable", String.valueOf(_settings.isEnableTls()));
		properties.put("mail.smtp.host", _settings.getSmtpServer());
		properties.put("mail.smtp.port", String.valueOf(_settings.getSmtpPort()));
		properties.put("mail.smtp.auth", String.valueOf(StringUtils.isNotBlank(_settings.getSmtpUsername())));
		properties.put("mail.smtp.timeout", TIMEOUT);
		properties.put("mail.smtp.connectiontimeout", TIMEOUT);
		properties.put("mail.smtp.writetimeout", TIMEOUT);

		// Session.getInstance creates a new session on each call rather than using the shared
		// default session.
		return Session.getInstance(properties, new MailAuthenticator());
	}

	@Nonnull
	@VisibleForTesting
	static String escapeSubject(@Nullable final String subject) {
		if (subject == null) {
			return "";
		}
		return subject.replaceAll("\\s+", " ").trim();
	}


	/**
	 * Produces multipart/related whose first part is a multipart/alternative (text, then HTML),
	 * followed by the attachments, so the HTML can refer to them by Content-ID. The text part uses
	 * the rendered charset, while the HTML part is always declared UTF-8.
	 */
	@Override
	public boolean sendMail(String recipientsAddress, String subject, RenderedEmail renderedEmail) {
		try {
			final Message message = createMessage(recipientsAddress, subject);
			final MimeMultipart alternative = new MimeMultipart("alternative");
			final MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(renderedEmail.getTextPart(), renderedEmail.getCharset().name());
			alternative.addBodyPart(textPart);

			final MimeBodyPart htmlPart = new MimeBodyPart();
			htmlPart.setContent(renderedEmail.getHtmlPart(), "text/html; charset=\"UTF-8\"");
			alternative.addBodyPart(htmlPart);

			final MimeBodyPart alternativeBodyPart = new MimeBodyPart();
			alternativeBodyPart.setContent(alternative);

			final MimeMultipart related = new MimeMultipart("related");
			related.addBodyPart(alternativeBodyPart);
			final Iterator<?> iterator = renderedEmail.getAttachments().iterator();
			while (iterator.hasNext()) {
				// The iterator is untyped, so an element of another type throws
				// ClassCastException, which the catch below turns into false.
				final EmailAttachment attachment = (EmailAttachment) iterator.next();
				final MimeBodyPart attachmentPart = new MimeBodyPart();
				// The Content-ID gets angle brackets, so an id "logo" is stored as "<logo>".
				attachmentPart.setContentID("<" + attachment.getContentId() + ">");
				attachmentPart.setFileName(attachment.getFileName());
				attachmentPart.setDataHandler(new DataHandler(new EmailAttachmentDataSource(attachment)));
				related.addBodyPart(attachmentPart);
			}

			message.setContent(related);

			addHeadersAndSend(message);
			return true; // erfolgreich gesendet!
		}
		catch (MessagingException | RuntimeException e) {
			LOG.error("Error sending mail to [" + recipientsAddress + "]", e);
			LOG.debug(renderedEmail.getTextPart());
			LOG.debug(renderedEmail.getHtmlPart());
			return false; // mail wurde nicht versendet
		}
	}


	private void addHeadersAndSend(@Nonnull final Message message) throws MessagingException, AddressException
	{
		// The recipients logged are those actually set, so they show the override address when it
		// is active.
		LOG.info("sending via {}:{} to [ " + Arrays.toString(message.getAllRecipients()) + " ]", _settings.getSmtpServer(), _settings.getSmtpPort());
		Transport.send(message);
	}


	/**
	 * Non-static so it can read _settings. The credentials are read once, when each session is
	 * created.
	 */
	private final class MailAuthenticator extends Authenticator
	{
		private final PasswordAuthentication _passwordAuthentication;

		private MailAuthenticator()
		{
			_passwordAuthentication = new PasswordAuthentication(_settings.getSmtpUsername(), _settings.getSmtpPassword());
		}

		protected PasswordAuthentication getPasswordAuthentication()
		{
			return _passwordAuthentication;
		}
	}


	/**
	 * Exposes an EmailAttachment as a read-only DataSource for the attachment's DataHandler. Each
	 * getInputStream call asks the attachment data for a new buffered stream.
	 */
	private static final class EmailAttachmentDataSource implements DataSource {
		private final EmailAttachment _attachment;


		public EmailAttachmentDataSource(@Nonnull final EmailAttachment attachment) {
			_attachment = attachment;
		}


		@Override
		public InputStream getInputStream() throws IOException {
			return _attachment.getAttachmentData().openBufferedStream();
		}


		@Override
		public OutputStream getOutputStream() {
			return null;
		}


		@Override
		public String getContentType() {
			return _attachment.getContentType();
		}


		@Override
		public String getName() {
			return _attachment.getFileName();
		}

	}

}
