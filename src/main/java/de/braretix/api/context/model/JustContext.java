/*
 * Immutable snapshot of one user's session context: locale, user and tenant, feature toggles and
 * flags, upload limit, platform name, admin flag and tenant theme. The constructor takes every
 * value at once and stores each unchanged, except the tenant name, which it HTML-escapes. Getters
 * return the stored values, and toString prints all fields. The tenant ID and name, the
 * translation language and the theme may be null.
 */
package de.braretix.api.context.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.translation.model.TranslationLanguage;

import org.jspecify.annotations.Nullable;
import org.springframework.web.util.HtmlUtils;

public class JustContext {
    private final String _locale;
    private final PersonId _userId;
    /**
     * Keyed by string with Boolean values; since ImmutableMap cannot change, the constructor keeps
     * the given instance and getToggles returns that same instance.
     */
    private final ImmutableMap<String, Boolean> _toggles;
    private final @Nullable TenantId _tenantId;
    private final @Nullable String _tenantName;
    private final String _currentVersion;
    private final boolean _microsoftTeamsEnabled;
    private final boolean _translationEnabled;
    private final @Nullable TranslationLanguage _translationLanguage;
    private final String _platformName;
    private final long _maxUploadFileSize;
    private final boolean _aiSettingsEnabled;
    private final boolean _isSuperAdmin;
    private final ContextTheme _tenantTheme;

    /**
     * Arguments are positional and several share a type (four booleans, several Strings), so
     * swapping two of them still compiles. Note that currentVersion comes third and toggles comes
     * after tenantName, which is not the field order.
     */
    public JustContext(final String locale, final PersonId userId, final String currentVersion,
            final @Nullable TenantId tenantId, final @Nullable String tenantName,
            final ImmutableMap<String, Boolean> toggles, final boolean microsoftTeamsEnabled,
            final boolean translationEnabled, @Nullable final TranslationLanguage translationLanguage,
            final String platformName, final long maxUploadFileSize, final boolean aiSettingsEnabled,
            final boolean isSuperAdmin, final @Nullable ContextTheme tenantTheme) {

        _locale = locale;
        _userId = userId;
        _currentVersion = currentVersion;
        _tenantId = tenantId;
        // The tenant name is HTML-escaped once, here, so the getter and toString return the
        // escaped form. For example, "A & B" is stored as "A &amp; B". Callers that escape it
        // again would double-encode it. A null name stays null.
        _tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
        _toggles = toggles;
        _microsoftTeamsEnabled = microsoftTeamsEnabled;
        _translationEnabled = translationEnabled;
        _translationLanguage = translationLanguage;
        _platformName = platformName;
        _maxUploadFileSize = maxUploadFileSize;
        _aiSettingsEnabled = aiSettingsEnabled;
        _isSuperAdmin = isSuperAdmin;
        _tenantTheme = tenantTheme;
    }

    public String getLocale() {
        return _locale;
    }

    public PersonId getUserId() {
        return _userId;
    }

    public ImmutableMap<String, Boolean> getToggles() {
        return _toggles;
    }

    public String getCurrentVersion() {
        return _currentVersion;
    }

    public @Nullable TenantId getTenantId() {
        return _tenantId;
    }

    public @Nullable String getTenantName() {
        return _tenantName;
    }

    public boolean isMicrosoftTeamsEnabled() {
        return _microsoftTeamsEnabled;
    }

    public boolean isTranslationEnabled() {
        return _translationEnabled;
    }

    public boolean isAiSettingsEnabled() {
        return _aiSettingsEnabled;
    }

    public long getMaxUploadFileSize() {
        return _maxUploadFileSize;
    }

    public @Nullable TranslationLanguage getTranslationLanguage() {
        return _translationLanguage;
    }

    public String getPlatformName() {
        return _platformName;
    }

    /**
     * Because of the get prefix, JavaBeans-style introspection derives the property name
     * isSuperAdmin, whereas isTranslationEnabled yields translationEnabled.
     */
    public boolean getIsSuperAdmin() {
        return _isSuperAdmin;
    }

    /**
     * May return null, because the constructor's tenantTheme parameter is nullable and is stored
     * as is.
     */
    public @Nullable ContextTheme getTenantTheme() {
        return _tenantTheme;
    }

    @Override
    public String toString() {
        // MoreObjects prints null fields as "null". ContextTheme has no toString override, so
        // tenantTheme shows as Object's default class-and-hash string rather than its maps.
        return MoreObjects.toStringHelper(getClass())
                .add("locale", _locale)
                .add("userId", _userId)
                .add("currentVersion", _currentVersion)
                .add("tenantId", _tenantId)
                .add("tenantName", _tenantName)
                .add("toggles", _toggles)
                .add("microsoftTeamsEnabled", _microsoftTeamsEnabled)
                .add("translationEnabled", _translationEnabled)
                .add("translationLanguage", _translationLanguage)
                .add("platformName", _platformName)
                .add("maxUploadFileSize", _maxUploadFileSize)
                .add("aiSettingsEnabled", _aiSettingsEnabled)
                .add("isSuperAdmin", _isSuperAdmin)
                .add("tenantTheme", _tenantTheme)
                .toString();
    }
}
