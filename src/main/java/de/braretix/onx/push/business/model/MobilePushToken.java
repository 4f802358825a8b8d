/*
 * Holds one mobile push registration in the form posted to the notification service's import
 * endpoint, with all seven fields fixed in the constructor. The migration builds instances from
 * stored rows and later derives a delete receiver from getToken and getPlatform. The constructor
 * performs no null checks, so the @Nonnull getters return whatever was passed in.
 */
package de.braretix.onx.push.business.model;

import com.google.common.base.MoreObjects;

import java.time.Instant;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobilePushToken {
	private final String _token;
	private final MobilePlatform _platform;
	/**
	 * The migration fills this with the person's profile id rendered as a string.
	 */
	private final String _userId;
	private final Locale _locale;
	/**
	 * Every instance built by the migration passes false here.
	 */
	private final boolean _iosSilenceAlerts;
	/**
	 * Both timestamps are converted from the stored create and modify Dates.
	 */
	private final Instant _createdAt;
	private final Instant _updatedAt;

	public MobilePushToken(final String token,
			final MobilePlatform platform,
			final String userId,
			final Locale locale,
			final boolean iosSilenceAlerts,
			final Instant createdAt,
			final Instant updatedAt) {
		_token = token;
		_platform = platform;
		_userId = userId;
		_locale = locale;
		_iosSilenceAlerts = iosSilenceAlerts;
		_createdAt = createdAt;
		_updatedAt = updatedAt;
	}

	@Nonnull
	public String getToken() {
		return _token;
	}

	@Nonnull
	public MobilePlatform getPlatform() {
		return _platform;
	}

	@Nonnull
	public String getUserId() {
		return _userId;
	}

	@Nonnull
	public Locale getLocale() {
		return _locale;
	}

	public boolean isIosSilenceAlerts() {
		return _iosSilenceAlerts;
	}

	@Nonnull
	public Instant getCreatedAt(){
		return _createdAt;
	}

	@Nonnull
	public Instant getUpdatedAt(){
		return _updatedAt;
	}

	@Override
	public String toString() {
		// @formatter:off
		return MoreObjects.toStringHelper(this)
				.add("token", _token)
				.add("platform", _platform)
				.add("userId", _userId)
				.add("locale", _locale)
				.add("iosSilenceAlerts", _iosSilenceAlerts)
				.add("createdAt", _createdAt)
				.add("updatedAt", _updatedAt)
				.toString();
		// @formatter:on
	}
}
