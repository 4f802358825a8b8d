/*
 * Holds the per-request context handed to the client: locale, user, server version, selected
 * tenant, toggles, the Teams and translation flags, two translation languages and the platform
 * title. Every field is final and set only in the constructor. The only transformation is
 * HTML-escaping of the tenant name, and the getters return the stored values unchanged. Tenant ID,
 * tenant name and both languages may be null; the other references are declared non-null but are
 * not checked.
 */
package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.translation.model.TranslationLanguage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.util.HtmlUtils;

/**
 * JustContext verbundet Informationen, die ben√∂tigt werden, um die aktuelle context oder person zu identifizieren.
 */
@ParametersAreNonnullByDefault
public class JustContext {

    /** Sprache des Benutzers */
    private final String _locale;
    /** Bentuzer */
    private final PersonId _userId;
    /** toggles */
    private final ImmutableMap<String, Boolean> _toggles;
    /** id des ausgewaehlten tenants */
    private final TenantId _tenantId;
    /** name des ausgewaehlten tenants */
    private final String _tenantName;
    /** current version */
    private final String _currentVersion;
    /** whether Microsoft Teams are enabled */
    private final boolean _microsoftTeamsEnabled;
    /** whether translation is enabled */
    private final boolean _translationEnabled;
    /** whether translation to the backend language is enabled */
    private final boolean _backendTranslationEnabled;
    /** The preferred translation language of the user */
    private final TranslationLanguage _preferredTranslationLanguage;
    /** The backen language */
    private final TranslationLanguage _backendTranslationLanguage;

    /** title for this instance */
    private final String _platformName;

    /**
     * Parameter order differs from field order, so callers must pass values by this list. For
     * example, toggles is the third field but the sixth parameter, and currentVersion is the sixth
     * field but the third parameter. The three flags are primitives and can never be null.
     */
    public JustContext(final String locale,
                       final PersonId userId,
                       final String currentVersion,
                       @Nullable final TenantId tenantId,
                       @Nullable final String tenantName,
                       final ImmutableMap<String, Boolean> toggles,
                       final boolean microsoftTeamsEnabled,
                       final boolean translationEnabled,
                       final boolean backendTranslationEnabled,
                       @Nullable final TranslationLanguage preferredTranslationLanguage,
                       @Nullable final TranslationLanguage backendTranslationLanguage,
                       final String platformName) {
        _locale = locale;
        _userId = userId;
        _currentVersion = currentVersion;
        _tenantId = tenantId;
        // Only the tenant name is HTML-escaped, once, here. For example, "A&B" is stored as
        // "A&amp;B". Escaping it again on output would show "A&amp;amp;B". Null stays null.
        _tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
        // Stored by reference; as an ImmutableMap it cannot be changed afterwards, neither through
        // this object nor by the caller.
        _toggles = toggles;
        _microsoftTeamsEnabled = microsoftTeamsEnabled;
        _translationEnabled = translationEnabled;
        _backendTranslationEnabled = backendTranslationEnabled;
        _preferredTranslationLanguage = preferredTranslationLanguage;
        _backendTranslationLanguage = backendTranslationLanguage;
        _platformName = platformName;
    }

    @Nonnull
    public String getLocale() {
        return _locale;
    }

    @Nonnull
    public PersonId getUserId() {
        return _userId;
    }

    @Nonnull
    public ImmutableMap<String, Boolean> getToggles() {
        return _toggles;
    }

    @Nonnull
    public String getCurrentVersion() {
        return _currentVersion;
    }

    @CheckForNull
    public TenantId getTenantId() {
        return _tenantId;
    }

    /**
     * Returns the escaped form stored by the constructor, not the raw name, or null when no name
     * was given.
     */
    @CheckForNull
    public String getTenantName() {
        return _tenantName;
    }

    /**
     * These flags carry no nullability annotation. For the two translation flags, false also
     * covers a context built without a tenant, since the service passes false in that case.
     */
    public boolean isMicrosoftTeamsEnabled() {
        return _microsoftTeamsEnabled;
    }

    public boolean isTranslationEnabled() {
        return _translationEnabled;
    }

    public boolean isBackendTranslationEnabled() {
        return _backendTranslationEnabled;
    }

    /**
     * Null when none was passed in; the service passes null whenever its lookup comes back empty.
     */
    @CheckForNull
    public TranslationLanguage getPreferredTranslationLanguage() {
        return _preferredTranslationLanguage;
    }

    @CheckForNull
    public TranslationLanguage getBackendTranslationLanguage() {
        return _backendTranslationLanguage;
    }

    @Nonnull
    public String getPlatformName() {
        return _platformName;
    }

    @Override
    public String toString() {
        // Includes all twelve fields, with the tenant name in its escaped form and the user ID in
        // full, so a logged string identifies the user.
        return MoreObjects.toStringHelper(getClass())
                .add("locale", _locale)
                .add("userId", _userId)
                .add("currentVersion", _currentVersion)
                .add("tenantId", _tenantId)
                .add("tenantName", _tenantName)
                .add("toggles", _toggles)
                .add("microsoftTeamsEnabled", _microsoftTeamsEnabled)
                .add("translationEnabled", _translationEnabled)
                .add("backendTranslationEnabled", _backendTranslationEnabled)
                .add("preferredTranslationLanguage", _preferredTranslationLanguage)
                .add("backendTranslationLanguage", _backendTranslationLanguage)
                .add("platformName", _platformName)
                .toString();
    }
}
