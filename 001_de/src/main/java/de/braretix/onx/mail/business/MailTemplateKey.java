package de.braretix.onx.mail.business;

/**
 * A key to identify a value in an {@link MailTemplateContext}.
 */
public interface MailTemplateKey {

	// marker interface

}
