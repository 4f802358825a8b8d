/*
 * Describes one device app that has registered for push, with its optional registration id, app
 * kind, token and protocol. getPushNotificationApp maps the app kind onto the client library's app
 * enum. getReceiver reduces the target to the token and protocol needed for delivery. Equality
 * leaves out the id, so the same registration loaded once with and once without an id counts as
 * one target in sets and maps.
 */
package de.braretix.onx.push.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.pushnotification.client.model.PushNotificationApp;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A push-enabled app, identified by its app name, push token and push
 * protocol.
 */
@ParametersAreNonnullByDefault
public class PushTargetApp {

    /**
     * Null when the three-argument constructor was used, for example for a target that has not
     * been stored yet.
     */
    private final PushRegistrationId _id;

    private final PushAppName _appName;

    private final String _token;

    private final PushNotificationProtocol _protocol;

    public PushTargetApp(final PushAppName appName, final String token,
        final PushNotificationProtocol protocol) {
        // Delegates with a null id; getId then returns null for this instance.
        this(null, appName, token, protocol);
    }

    public PushTargetApp(@Nullable final PushRegistrationId id, final PushAppName appName,
        final String token, final PushNotificationProtocol protocol) {
        _id = id;
        _appName = appName;
        _token = token;
        _protocol = protocol;
    }

    /**
     * The ID of this registered app, or null if none was given.
     */
    @CheckForNull
    public PushRegistrationId getId() {
        return _id;
    }

    @Nonnull
    public PushAppName getAppName() {
        return _appName;
    }

    @Nonnull
    public PushNotificationApp getPushNotificationApp() {
        // Maps each PushAppName constant one-to-one onto the PushNotificationApp constant of the
        // same name.
        switch (_appName) {
            case CHAT:
                return PushNotificationApp.CHAT;
            case MOBILE_NG_WRAPPER:
                return PushNotificationApp.MOBILE_NG_WRAPPER;
            case MOBILE_NG_NATIVE_WRAPPER:
                return PushNotificationApp.MOBILE_NG_NATIVE_WRAPPER;
            default:
                // Raised for any PushAppName constant without a case above; all three current
                // constants have one, so this branch is never taken today.
                throw new IllegalStateException("Unexpected app name " + _appName.name());
        }
    }

    @Nonnull
    public String getToken() {
        return _token;
    }

    @Nonnull
    public PushNotificationProtocol getProtocol() {
        return _protocol;
    }

    @Nonnull
    public Receiver getReceiver() {
        // Builds a fresh Receiver on every call; it holds only the token and protocol, not the id
        // or app name.
        return new Receiver(_token, _protocol);
    }

    @Override
    public String toString() {
        // @formatter:off
        return MoreObjects.toStringHelper(this)
            .add("id", _id)
            .add("appName", _appName)
            .add("token", _token)
            .add("protocol", _protocol)
            .toString();
        // @formatter:on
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
        // _id is deliberately left out, so two targets with the same app, token and protocol but
        // different ids are equal.
        return _appName == that._appName && Objects.equals(_token, that._token)
            && _protocol == that._protocol;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps hashing consistent with
        // equality when the id is ignored.
        return Objects.hash(_appName, _token, _protocol);
    }

    /**
     * Represents where to send a push notification. Does not have the
     * _appName/_id.
     */
    @ParametersAreNonnullByDefault
    public static class Receiver {

        /**
         * Same token as the PushTargetApp this Receiver was built from.
         */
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
