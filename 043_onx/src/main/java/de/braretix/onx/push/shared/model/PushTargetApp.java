package de.braretix.onx.push.shared.model;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A single app that can receive push messages for a specific recipient/receiver. This does not include the content.
 */
@ParametersAreNonnullByDefault
public class PushTargetApp {

	/**
	 * Optional registration id; it is left out of equals and hashCode, so it never affects app
	 * identity.
	 */
	private final PushRegistrationId _id;
	private final PushAppName _appName;
	private final String _token;
	private final PushNotificationProtocol _protocol;

	/**
	 * Creates an app without a registration id.
	 */
	public PushTargetApp(final PushAppName appName, final String token, final PushNotificationProtocol protocol) {
		this(null, appName, token, protocol);
	}

	public PushTargetApp(@Nullable final PushRegistrationId id, final PushAppName appName, final String token,
			final PushNotificationProtocol protocol) {
		_id = id;
		_appName = appName;
		_token = token;
		_protocol = protocol;
	}

	@CheckForNull
	public PushRegistrationId getId() { return _id; }

	@Nonnull
	public PushAppName getAppName() { return _appName; }

	@Nonnull
	public String getToken() { return _token; }

	@Nonnull
	public PushNotificationProtocol getProtocol() { return _protocol; }

	/**
	 * Helper construction method to get a Receiver (i.e., without any app or app instance details) for this app.
	 */
	@Nonnull
	public Receiver getReceiver() {
		// The receiver keeps only token and protocol, so apps that differ only by name or id give
		// equivalent receivers.
		return new Receiver(_token, _protocol);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("appName", _appName)
				.add("token", _token)
				.add("protocol", _protocol)
				.toString();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final PushTargetApp that = (PushTargetApp) o;
		// Equality uses app name, token and protocol but not the id, so a stored app and an
		// unsaved one with the same values are equal.
		return _appName == that._appName && Objects.equals(_token, that._token) && _protocol == that._protocol;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, keeping both consistent when the id
		// differs.
		return Objects.hash(_appName, _token, _protocol);
	}

	/**
	 * A receiver is a single target for a mobile push notification. Information about a specific app is not required.
	 */
	@ParametersAreNonnullByDefault
	public static class Receiver {

		private final String _token;
		private final PushNotificationProtocol _protocol;

		public Receiver(final String token, final PushNotificationProtocol protocol) {
			_token = token;
			_protocol = protocol;
		}

		@Nonnull
		public String getToken() {
			return _token;
		}

		@Nonnull
		public PushNotificationProtocol getProtocol() {
			return _protocol;
		}
	}
}
