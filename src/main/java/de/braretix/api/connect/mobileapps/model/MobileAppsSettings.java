/*
 * Immutable holder of app settings: thirteen values passed positionally to one constructor and
 * read back through matching getters. Only the two strings marked @Nullable may be null by
 * contract; the other two strings carry no such annotation, and no argument is checked.
 */
package de.braretix.api.connect.mobileapps.model;

import org.jspecify.annotations.Nullable;

public class MobileAppsSettings {

    private final boolean _deviceLockRequired;
    private final boolean _cookieBannerEnabled;
    /**
     * This field and the site id below are the only nullable values, so readers of either getter
     * must handle null.
     */
    private final @Nullable String _matomoBaseUrl;
    private final @Nullable String _matomoSiteId;
    private final boolean _changeEmailEnabled;
    private final boolean _changePasswordEnabled;
    private final boolean _deleteAccountEnabled;
    private final boolean _backendTranslationEnabled;
    /**
     * Not nullable by annotation, unlike the two strings above, yet the constructor stores
     * whatever it receives.
     */
    private final String _platformVersion;
    private final String _termsPath;
    private final boolean _mobileEditWikiArticleEnabled;
    private final boolean _wikiApprovalProcessEnabled;
    private final boolean _archiveNewsPostEnabled;

    /**
     * Nine of the thirteen parameters are booleans, so swapping two of them still compiles;
     * callers must keep the exact order, for example changeEmailEnabled fifth, then
     * changePasswordEnabled sixth, then deleteAccountEnabled seventh.
     */
    public MobileAppsSettings(
            final boolean deviceLockRequired,
            final boolean cookieBannerEnabled,
            final @Nullable String matomoBaseUrl,
            final @Nullable String matomoSiteId,
            final boolean changeEmailEnabled,
            final boolean changePasswordEnabled,
            final boolean deleteAccountEnabled,
            final boolean backendTranslationEnabled,
            final String platformVersion,
            final String termsPath,
            final boolean mobileEditWikiArticleEnabled,
            final boolean wikiApprovalProcessEnabled,
            final boolean archiveNewsPostEnabled) {
        _deviceLockRequired = deviceLockRequired;
        _cookieBannerEnabled = cookieBannerEnabled;
        _matomoBaseUrl = matomoBaseUrl;
        _matomoSiteId = matomoSiteId;
        _changeEmailEnabled = changeEmailEnabled;
        _changePasswordEnabled = changePasswordEnabled;
        _deleteAccountEnabled = deleteAccountEnabled;
        _backendTranslationEnabled = backendTranslationEnabled;
        // platformVersion and termsPath arrive ninth and tenth, between the first six flags and
        // the last three flags.
        _platformVersion = platformVersion;
        _termsPath = termsPath;
        _mobileEditWikiArticleEnabled = mobileEditWikiArticleEnabled;
        _wikiApprovalProcessEnabled = wikiApprovalProcessEnabled;
        _archiveNewsPostEnabled = archiveNewsPostEnabled;
    }


    public boolean isDeviceLockRequired() {
        return _deviceLockRequired;
    }

    public boolean isCookieBannerEnabled() {
        return _cookieBannerEnabled;
    }

    public @Nullable String getMatomoBaseUrl() {
        return _matomoBaseUrl;
    }

    public @Nullable String getMatomoSiteId() {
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

    public boolean isBackendTranslationEnabled() {
        return _backendTranslationEnabled;
    }

    public boolean isMobileEditWikiArticleEnabled() {
        return _mobileEditWikiArticleEnabled;
    }

    public boolean isWikiApprovalProcessEnabled() {
        return _wikiApprovalProcessEnabled;
    }

    public boolean isArchiveNewsPostEnabled() {
        return _archiveNewsPostEnabled;
    }

    /**
     * The string getters follow all the flag getters here, although in the constructor the strings
     * sit between the flags.
     */
    public String getPlatformVersion() {
        return _platformVersion;
    }

    public String getTermsPath() {
        return _termsPath;
    }
}
