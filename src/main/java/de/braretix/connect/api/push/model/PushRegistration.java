/*
 * Immutable JSON form of a push registration, read from request bodies through the Jackson creator
 * and sent back in responses. The id may be absent, as on a new registration. A missing appName is
 * replaced by MOBILE_NG_WRAPPER, so getAppName never returns null.
 */
package de.braretix.connect.api.push.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.push.shared.model.PushAppName;
import de.braretix.onx.push.shared.model.PushRegistrationId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PushRegistration {

    private final PushRegistrationId _id;
    private final String _deviceId;
    private final PushPlatform _platform;
    private final PushAppName _appName;

    @JsonCreator
    public PushRegistration(@Nullable @JsonProperty("id") final PushRegistrationId id,
                            @JsonProperty("deviceId") final String deviceId,
                            @JsonProperty("platform") final PushPlatform platform,
                            @Nullable @JsonProperty("appName") final PushAppName appName) {
        _id = id;
        _deviceId = deviceId;
        _platform = platform;
        // The default keeps getAppName non-null, so PushRegistrations and the controller responses
        // always pass on a concrete app name.
        _appName = appName == null ? PushAppName.MOBILE_NG_WRAPPER : appName;
    }

    @CheckForNull
    public PushRegistrationId getId() {
        return _id;
    }

    @Nonnull
    public String getDeviceId() {
        return _deviceId;
    }

    @Nonnull
    public PushPlatform getPlatform() {
        return _platform;
    }

    @Nonnull
    public PushAppName getAppName() {
        return _appName;
    }

}
