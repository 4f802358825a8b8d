/*
 * Immutable value object carrying the per-user feature flags and platform data that the controller
 * assembles for the mobile info response. Every field is set once in the constructor and read back
 * through getters. Two getters return fixed values instead of fields: the absence note limit and
 * the gateway search flag.
 */
package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsSettings {

    /**
     * One limit shared by every instance; it is not a constructor argument, so callers cannot vary
     * it.
     */
    private static final Integer ABSENCE_NOTE_MAX_LENGTH = 50;

    private final boolean _chatEnabled;
    private final boolean _newsEnabled;
    private final boolean _deviceLockRequired;
    private final boolean _cookieBannerEnabled;
    private final boolean _trackingEnabled;
    private final boolean _changeEmailEnabled;
    private final boolean _changePasswordEnabled;
    private final boolean _absenceEnabled;
    private final boolean _birthdayListEnabled;
    private final String _platformVersion;
    private final String _termsPath;

    /**
     * All nine booleans are positional, so callers must pass them in exactly this order; swapped
     * flags still compile.
     */
    public MobileAppsSettings(
            final boolean chatEnabled,
            final boolean newsEnabled,
            final boolean deviceLockRequired,
            final boolean cookieBannerEnabled,
            final boolean trackingEnabled,
            final boolean changeEmailEnabled,
            final boolean changePasswordEnabled,
            final boolean absenceEnabled,
            final boolean birthdayListEnabled,
            final String platformVersion,
            final String termsPath) {
        _chatEnabled = chatEnabled;
        _newsEnabled = newsEnabled;
        _deviceLockRequired = deviceLockRequired;
        _cookieBannerEnabled = cookieBannerEnabled;
        _trackingEnabled = trackingEnabled;
        _changeEmailEnabled = changeEmailEnabled;
        _changePasswordEnabled = changePasswordEnabled;
        _absenceEnabled = absenceEnabled;
        _birthdayListEnabled = birthdayListEnabled;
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

    public boolean isTrackingEnabled() {
        return _trackingEnabled;
    }

    public boolean isChangeEmailEnabled() {
        return _changeEmailEnabled;
    }

    public boolean isChangePasswordEnabled() {
        return _changePasswordEnabled;
    }

    public boolean isAbsenceEnabled() {
        return _absenceEnabled;
    }

    /**
     * Always returns the shared constant, 50.
     */
    public Integer getAbsenceNoteMaxLength() {
        return ABSENCE_NOTE_MAX_LENGTH;
    }

    public boolean isBirthdayListEnabled() {
        return _birthdayListEnabled;
    }

    /**
     * Backed by no field: every instance reports true.
     */
    public boolean isSearchInMobileGatewayAvailable() {
        return true;
    }

    /**
     * Returns the constructor value unchanged; the controller fills it from the injected platform
     * version property.
     */
    @Nonnull
    public String getPlatformVersion() {
        return _platformVersion;
    }

    /**
     * Returns the constructor value unchanged; the controller fills it with the full path of its
     * terms page.
     */
    @Nonnull
    public String getTermsPath() {
        return _termsPath;
    }
}
