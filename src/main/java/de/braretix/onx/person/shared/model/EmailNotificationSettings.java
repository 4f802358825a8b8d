package de.braretix.onx.person.shared.model;

/**
 * The mail notification choices of one person: mails about things that concern the person, and
 * mails about unread chat messages.
 */
public interface EmailNotificationSettings {

	boolean isEmailNotificationConcernMe();

	boolean isChatEmailNotificationEnabled();
}
