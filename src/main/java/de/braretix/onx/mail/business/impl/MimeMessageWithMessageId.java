/*
 * Replaces JavaMail's default Message-ID; JavaMail calls updateMessageID when changes are saved,
 * and the id joins a hash, a JVM-wide counter, the current time and the configured domain.
 */
package de.braretix.onx.mail.business.impl;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;

public class MimeMessageWithMessageId extends MimeMessage {

	/**
	 * Shared by all instances, so ids from one JVM differ even within the same millisecond.
	 */
	private static final AtomicInteger ID = new AtomicInteger();
	private final String _messageIdDomain;

	@Autowired
	public MimeMessageWithMessageId(final Session session, final String messageIdDomain) {
		super(session);
		_messageIdDomain = messageIdDomain;
	}

	@Override
	protected void updateMessageID() throws MessagingException {
		final StringBuilder messageIdBuilder = new StringBuilder();
		messageIdBuilder.append(messageIdBuilder.hashCode()).append('.').append(ID.getAndIncrement()).append('.').append(System.currentTimeMillis()).append("@").append(_messageIdDomain);

		// The Message-ID header format requires angle brackets around the id.
		setHeader("Message-ID", '<'+messageIdBuilder.toString()+'>');
	}
}
