package de.braretix.onx.mail.business;

/**
 * Identity class to ensure type safe mail template keys.
 *
 */
public interface MailTemplateKey {
    // Just identity
}
