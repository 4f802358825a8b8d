/*
 * Mutable row bean for the query that returns push registrations together with a locale, filled
 * through the no-argument constructor and setters. The migration reads the token, protocol,
 * person, timestamps and locale from it to build MobilePushToken. Date fields pass through
 * Dates.clone on both set and get, so callers work with the value Dates.clone returns rather than
 * the field itself.
 */
package de.braretix.onx.push.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.onx.push.shared.model.PushRegistrationId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBPushTargetAppWithLocale {
	private PushRegistrationId _id;
	private PersonId _personId;
	private String _token;
	private PushNotificationProtocol _protocol;
	private Date _createAt;
	private Date _modifyAt;
	private String _locale;

	@Deprecated
	protected DBPushTargetAppWithLocale() {
	}

	/**
	 * Each timestamp is taken from its own new Date, so the two may differ by a millisecond.
	 */
	public DBPushTargetAppWithLocale(final PushRegistrationId id, final PersonId personId, final String token, final PushNotificationProtocol protocol, final String locale) {
		_id = id;
		_personId = personId;
		_token = token;
		_protocol = protocol;
		_createAt = new Date();
		_modifyAt = new Date();
		_locale = locale;
	}

	@Nonnull
	public PushRegistrationId getId() {
		return _id;
	}

	public void setId(final PushRegistrationId id) {
		_id = id;
	}

	@Nonnull
	public PersonId getPersonId() {
		return _personId;
	}

	public void setPersonId(final PersonId personId) {
		_personId = personId;
	}

	@Nonnull
	public String getToken() {
		return _token;
	}

	public void setToken(final String token) {
		_token = token;
	}

	@Nonnull
	public PushNotificationProtocol getProtocol() {
		return _protocol;
	}

	public void setProtocol(final PushNotificationProtocol protocol) {
		_protocol = protocol;
	}

	@Nonnull
	public Date getCreateAt() {
		// The migration calls toInstant on this value, so a row without a create time fails there.
		return Dates.clone(_createAt);
	}

	public void setCreateAt(final Date createAt) {
		_createAt = Dates.clone(createAt);
	}

	@Nonnull
	public Date getModifyAt() {
		return Dates.clone(_modifyAt);
	}

	public void setModifyAt(final Date modifyAt) {
		_modifyAt = Dates.clone(modifyAt);
	}

	/**
	 * The value is a language tag string that the migration parses with Locale.forLanguageTag.
	 */
	@CheckForNull
	public String getLocale() {
		return _locale;
	}

	public void setLocale(@Nullable final String locale) {
		_locale = locale;
	}

	@Override
	public String toString() {
		// @formatter:off
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("token", _token)
				.add("protocol", _protocol)
				.add("personId", _personId)
				.add("createAt", _createAt)
				.add("modifyAt", _modifyAt)
				.add("locale", _locale)
				.toString();
		// @formatter:on
	}
}
