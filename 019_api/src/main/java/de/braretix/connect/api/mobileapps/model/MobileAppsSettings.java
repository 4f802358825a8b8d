/*
 * Holds the feature flags and configuration values sent to the mobile apps: toggles for chat,
 * news, account changes, absence features, authentication and notifications, an optional base URL
 * and site id, and the platform version and terms path. Each value is fixed in the constructor and
 * only read through a getter. Two getters ignore constructor input: gateway search is reported
 * available unconditionally, and the absence-note length comes from a class constant.
 */
package de.braretix.connect.api.mobileapps.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsSettings {

    /**
     * Shared by all instances and not a constructor argument, so changing it alters the limit
     * reported by every settings object. Declared as Integer to match the boxed return type of
     * getAbsenceNoteMaxLength.
     */
    private static final Integer ABSENCE_NOTE_MAX_LENGTH = 50;

    private final boolean _chatEnabled;
    private final boolean _newsEnabled;
    private final boolean _deviceLockRequired;
    private final boolean _cookieBannerEnabled;
    private final String _matomoBaseUrl;
    private final String _matomoSiteId;
    private final boolean _changeEmailEnabled;
    private final boolean _changePasswordEnabled;
    private final boolean _deleteAccountEnabled;
    private final boolean _birthdayListEnabled;
    private final boolean _absenceNoteEnabled;
    private final boolean _absenceStatusEnabled;
    private final boolean _multiFactorAuthenticationEnabled;
    private final boolean _backendTranslationEnabled;
    private final boolean _nativeNotificationsEnabled;
    private final String _platformVersion;
    private final String _termsPath;

    public MobileAppsSettings(final boolean chatEnabled, final boolean newsEnabled, final boolean deviceLockRequired,
                              final boolean cookieBannerEnabled, @Nullable final String matomoBaseUrl,
                              @Nullable final String matomoSiteId, final boolean changeEmailEnabled,
                              final boolean changePasswordEnabled, final boolean deleteAccountEnabled,
                              final boolean birthdayListEnabled, final boolean absenceNoteEnabled,
                              final boolean absenceStatusEnabled, final boolean multiFactorAuthenticationEnabled,
                              final boolean backendTranslationEnabled, final boolean nativeNotificationsEnabled,
                              final String platformVersion, final String termsPath) {
        _chatEnabled = chatEnabled;
        _newsEnabled = newsEnabled;
        _deviceLockRequired = deviceLockRequired;
        _cookieBannerEnabled = cookieBannerEnabled;
        _matomoBaseUrl = matomoBaseUrl;
        _matomoSiteId = matomoSiteId;
        _changeEmailEnabled = changeEmailEnabled;
        _changePasswordEnabled = changePasswordEnabled;
        _deleteAccountEnabled = deleteAccountEnabled;
        _birthdayListEnabled = birthdayListEnabled;
        _absenceNoteEnabled = absenceNoteEnabled;
        _absenceStatusEnabled = absenceStatusEnabled;
        _multiFactorAuthenticationEnabled = multiFactorAuthenticationEnabled;
        _backendTranslationEnabled = backendTranslationEnabled;
        _nativeNotificationsEnabled = nativeNotificationsEnabled;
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

    @CheckForNull
    public String getMatomoBaseUrl() {
        return _matomoBaseUrl;
    }

    @CheckForNull
    public String getMatomoSiteId() {
        return _matomoSiteId;
    }

    public boolean isChangeEmailEnabled() {
        return _changeEmailEnabled;
    }

    public boolean isChangePasswordEnabled() {
        return _changePasswordEnabled;
    }

    public boolean isDeleteAccountEnabled() {
        return _deleteAccountEnabled;
    }

    public boolean isBirthdayListEnabled() {
        return _birthdayListEnabled;
    }

    public boolean isSearchInMobileGatewayAvailable() {
        // always available, independent of configuration
        return true;
    }

    public boolean isAbsenceNoteEnabled() {
        return _absenceNoteEnabled;
    }

    /**
     * Returns the shared constant, so every instance reports 50, regardless of whether absence
     * notes are enabled.
     */
    public Integer getAbsenceNoteMaxLength() {
        return ABSENCE_NOTE_MAX_LENGTH;
    }

    public boolean isAbsenceStatusEnabled() {
        return _absenceStatusEnabled;
    }

    public boolean isMultiFactorAuthenticationEnabled() {
        return _multiFactorAuthenticationEnabled;
    }

    public boolean isBackendTranslationEnabled() {
        return _backendTranslationEnabled;
    }

    public boolean isNativeNotificationsEnabled() {
        return _nativeNotificationsEnabled;
    }

    /**
     * The non-null promise rests on the caller of the constructor; the value is returned exactly
     * as passed in, and the same holds for getTermsPath.
     */
    @Nonnull
    public String getPlatformVersion() {
        return _platformVersion;
    }

    @Nonnull
    public String getTermsPath() {
        return _termsPath;
    }
}
