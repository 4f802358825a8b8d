/*
 * Carries the per-user feature flags and client values that the mobile apps controller assembles
 * for its info response. All fields are final and set once in the constructor, and each getter
 * returns one of them. The mobile gateway, gateway search, social push API and navigate-to-URL
 * flags are hard-coded to true and take no constructor input, so no setting can turn them off from
 * here.
 */
package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsSettings {
    private final boolean _chatEnabled;
    private final boolean _newsEnabled;
    private final boolean _deviceLockRequired;
    private final boolean _cookieBannerEnabled;
    private final boolean _changeEmailEnabled;
    private final boolean _changePasswordEnabled;
    private final String _platformVersion;
    private final String _termsPath;

    /**
     * Argument order must match the controller's call exactly, since the six booleans sit side by
     * side and a swap still compiles.
     */
    public MobileAppsSettings(final boolean chatEnabled,
                              final boolean newsEnabled,
                              final boolean deviceLockRequired,
                              final boolean cookieBannerEnabled,
                              final boolean changeEmailEnabled,
                              final boolean changePasswordEnabled,
                              final String platformVersion,
                              final String termsPath) {
        _chatEnabled = chatEnabled;
        _newsEnabled = newsEnabled;
        _deviceLockRequired = deviceLockRequired;
        _cookieBannerEnabled = cookieBannerEnabled;
        _changeEmailEnabled = changeEmailEnabled;
        _changePasswordEnabled = changePasswordEnabled;
        _platformVersion = platformVersion;
        _termsPath = termsPath;
    }

    public boolean isChatEnabled() {
        return _chatEnabled;
    }

    public boolean isNewsEnabled() {
        return _newsEnabled;
    }

    public boolean isDeviceLockRequired() {
        return _deviceLockRequired;
    }

    public boolean isCookieBannerEnabled() {
        return _cookieBannerEnabled;
    }

    /**
     * True only when the "person.new.email" field is both visible and not modification-restricted
     * for this installation.
     */
    public boolean isChangeEmailEnabled() {
        return _changeEmailEnabled;
    }

    public boolean isChangePasswordEnabled() {
        return _changePasswordEnabled;
    }

    /**
     * The four flags starting here return true for every instance and do not depend on any
     * constructor argument or setting.
     */
    public boolean isMobileGatewayEnabled() {
        return true;
    }

    public boolean isSearchInMobileGatewayAvailable() {
        return true;
    }

    public boolean isSocialPushApiEnabled() {
        return true;
    }

    public boolean isNavigateToUrlAvailable() {
        return true;
    }

    /**
     * Holds the platform version property value that the controller passes in unchanged.
     */
    @Nonnull
    public String getPlatformVersion() {
        return _platformVersion;
    }

    /**
     * Holds the absolute path of the terms page that the controller builds from its properties.
     */
    @Nonnull
    public String getTermsPath() {
        return _termsPath;
    }
}
