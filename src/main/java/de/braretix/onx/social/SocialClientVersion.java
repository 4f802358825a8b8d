/*
 * An immutable pairing of a client platform with a numeric version code. Two instances are equal
 * when both the platform and the code match. For iOS the code is a packed major/minor/bugfix
 * number, and for Android it is a raw build number, so codes only mean something within one
 * platform.
 */
package de.braretix.onx.social;

import com.google.common.base.MoreObjects;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SocialClientVersion {
    @ParametersAreNonnullByDefault
    public enum Platform {
        ANDROID("Android"),
        IOS("iOS"),
        UNKNOWN("Unknown");

        private final String _displayName;

        private Platform(final String displayName) {
            _displayName = displayName;
        }

        @Nonnull
        public String displayName() {
            return _displayName;
        }
    }

    /**
     * The shared value for requests whose client could not be identified. Its code is 0.
     */
    public static final SocialClientVersion UNKNOWN_PLATFORM_VERSION =
        new SocialClientVersion(Platform.UNKNOWN, 0L);

    private final Platform _platform;
    private final long _versionCode;

    public SocialClientVersion(final Platform platform, final long versionCode) {
        _platform = platform;
        _versionCode = versionCode;
    }

    @Nonnull
    public Platform getPlatform() {
        return _platform;
    }

    public long getVersionCode() {
        return _versionCode;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("platform", _platform)
            .add("versionCode", _versionCode)
            .toString();
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares the same two-element array that hashCode uses, which keeps equals and hashCode
        // consistent.
        return this == obj ||
            obj instanceof SocialClientVersion &&
                Arrays.equals(getHashObjects(), ((SocialClientVersion) obj).getHashObjects());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getHashObjects());
    }

    @Nonnull
    private Object[] getHashObjects() {
        // The long code is boxed into a Long here, so the array comparison uses Long.equals by
        // value.
        return new Object[]{_platform, _versionCode};
    }
}
