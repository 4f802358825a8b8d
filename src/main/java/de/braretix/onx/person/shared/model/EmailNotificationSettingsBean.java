/*
 * Holds one person's e-mail notification preferences as a serializable value: whether
 * notifications that concern the person are on, whether chat e-mail notifications are on, and a
 * visibility flag. Its constructors fill it from another EmailNotificationSettings, from a
 * DBEmailNotificationSettings record, or from explicit values. After construction, only the
 * visibility flag can change, and only through its setter.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

public class EmailNotificationSettingsBean implements EmailNotificationSettings, Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean _emailNotificationConcernMe;

	/**
	 * No constructor sets this, so it starts false until setEmailNotificationsVisible is called.
	 */
	private boolean _emailNotificationsVisible;

	/**
	 * Not final because the single-argument DB constructor leaves it unset, which gives false.
	 */
	private boolean _chatEmailNotificationsEnabled;

	private final PersonId _personId;

	/**
	 * Copies both flags from the given settings but takes the person id separately, and visibility
	 * starts false.
	 */
	public EmailNotificationSettingsBean(final PersonId personId, final EmailNotificationSettings settings) {
		super();
		_personId = personId;
		_emailNotificationConcernMe = settings.isEmailNotificationConcernMe();
		_chatEmailNotificationsEnabled = settings.isChatEmailNotificationEnabled();
	}

	/**
	 * The record's activation flag becomes the concern-me flag, and chat notifications stay false
	 * because nothing assigns them here.
	 */
	public EmailNotificationSettingsBean(final DBEmailNotificationSettings settings) {
		super();
		_personId = settings.getPersonId();
		_emailNotificationConcernMe = settings.isEmailNotificationsActivated();
	}

	public EmailNotificationSettingsBean(final PersonId personId, final boolean concernMe, final boolean chatEmailNotificationsEnabled) {
		super();
		_personId = personId;
		_emailNotificationConcernMe = concernMe;
		_chatEmailNotificationsEnabled = chatEmailNotificationsEnabled;
	}

	public EmailNotificationSettingsBean(final DBEmailNotificationSettings settings, final boolean chatEmailNotificationsEnabled) {
		super();
		_personId = settings.getPersonId();
		_emailNotificationConcernMe = settings.isEmailNotificationsActivated();
		_chatEmailNotificationsEnabled = chatEmailNotificationsEnabled;
	}

	@Override
	public boolean isEmailNotificationConcernMe() {
		return _emailNotificationConcernMe;
	}

	@Override
	public boolean isChatEmailNotificationEnabled() {
		return _chatEmailNotificationsEnabled;
	}

	public PersonId getPersonId() {
		return _personId;
	}

	/**
	 * @return the emailNotificationsVisible
	 */
	public boolean isEmailNotificationsVisible() {
		return _emailNotificationsVisible;
	}

	/**
	 * @param emailNotificationsVisible
	 *            the emailNotificationsVisible to set
	 */
	public void setEmailNotificationsVisible(final boolean emailNotificationsVisible) {
		_emailNotificationsVisible = emailNotificationsVisible;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("emailNotificationConcernMe", _emailNotificationConcernMe).add("emailNotificationsVisible", _emailNotificationsVisible).add("chatEmailNotificationsEnabled", _chatEmailNotificationsEnabled)
				.add("personId", _personId).toString();
	}
}
