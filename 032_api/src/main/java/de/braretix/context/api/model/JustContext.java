/*
 * Holds the session data that the context service gathers for one request: locale, user, server
 * version, optional tenant, feature toggles, translation settings and limits. Every field is final
 * and assigned once in the constructor, and the class offers only getters plus toString, so a
 * built context never changes its references. Tenant id, tenant name and both translation
 * languages may be null, as their @CheckForNull getters show. The other reference getters are
 * marked @Nonnull and rely on the caller passing non-null values, since the constructor does not
 * check them.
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
 * Enthält Informationen über die aktuelle Sitzung.
 */
@ParametersAreNonnullByDefault
public class JustContext {
    private final String _locale;
    private final PersonId _userId;
    private final TenantId _tenantId;
    private final String _tenantName;

    private final String _currentVersion;
    /**
     * Maps toggle names to their on/off state; the service fills it from a builder with no
     * entries, so it is empty but never null.
     */
    private final ImmutableMap<String, Boolean> _toggles;
    private final boolean _microsoftTeamsEnabled;
    private final boolean _newNotificationCenterEnabled;
    private final boolean _translationEnabled;
    private final boolean _backendTranslationEnabled;
    private final TranslationLanguage _preferredTranslationLanguage;
    private final TranslationLanguage _backendTranslationLanguage;
    /**
     * Filled by the service from the default site title setting, not from tenant data.
     */
    private final String _platformName;

    /**
     * Upload limit already converted to bytes by the service, e.g. 10485760 for "10MB".
     */
    private final long _maxUploadFileSize;

    private final boolean _aiAssistantAllowed;

    /**
     * Parameters are positional and several share a type (five booleans, four Strings, two
     * TranslationLanguage), so swapping two of them still compiles; callers must follow this exact
     * order.
     */
    public JustContext( final String locale, final PersonId userId, final String currentVersion, @Nullable TenantId tenantId, @Nullable String tenantName,
            final ImmutableMap<String, Boolean> toggles,
            final boolean microsoftTeamsEnabled,
            final boolean newNotificationCenterEnabled,
            final boolean translationEnabled, final boolean backendTranslationEnabled,  @Nullable final TranslationLanguage preferredTranslationLanguage,
            @Nullable final TranslationLanguage backendTranslationLanguage,
            final String platformName, final long maxUploadFileSize, final boolean aiAssistantAllowed ) {
        this._locale = locale;
        this._userId = userId;
        this._currentVersion = currentVersion;
        this._tenantId = tenantId;
        // The name is HTML-escaped once, here. "A&B" is stored and returned as "A&amp;B", so
        // callers must not escape it again. Null stays null.
        this._tenantName = tenantName != null ? HtmlUtils.htmlEscape( tenantName, "UTF-8" ) : null;
        this._toggles = toggles;
        this._microsoftTeamsEnabled = microsoftTeamsEnabled;
        this._newNotificationCenterEnabled = newNotificationCenterEnabled;
        this._translationEnabled = translationEnabled;
        this._backendTranslationEnabled = backendTranslationEnabled;
        this._preferredTranslationLanguage = preferredTranslationLanguage;
        this._backendTranslationLanguage = backendTranslationLanguage;
        this._platformName = platformName;

        this._maxUploadFileSize = maxUploadFileSize;
        _aiAssistantAllowed = aiAssistantAllowed;
    }

    @Nonnull
    public String getLocale() {
        return this._locale;
    }

    @Nonnull
    public PersonId getUserId() {
        return this._userId;
    }

    @Nonnull
    public ImmutableMap<String, Boolean> getToggles() {
        return this._toggles;
    }

    @Nonnull
    public String getCurrentVersion() {
        return this._currentVersion;
    }

    @CheckForNull
    public TenantId getTenantId() {
        return this._tenantId;
    }

    /**
     * Null when the context has no tenant or no tenant was found for its id; otherwise the escaped
     * text, not the raw name.
     */
    @CheckForNull
    public String getTenantName() {
        return this._tenantName;
    }

    public boolean isMicrosoftTeamsEnabled() {
        return this._microsoftTeamsEnabled;
    }

    public boolean isNewNotificationCenterEnabled() {
        return _newNotificationCenterEnabled;
    }

    public boolean isTranslationEnabled() {
        return _translationEnabled;
    }

    public boolean isBackendTranslationEnabled() {
        return _backendTranslationEnabled;
    }

    public boolean isAiAssistantAllowed() {
        return _aiAssistantAllowed;
    }

    /**
     * Value is in bytes; no range check is made here or in the service, so whatever the parsed
     * setting gives is passed through.
     */
    public long getMaxUploadFileSize() {
        return _maxUploadFileSize;
    }

    /**
     * The user's preferred language as reported by the translation service, null when the service
     * has none for the user.
     */
    @CheckForNull
    public TranslationLanguage getPreferredTranslationLanguage() {
        return _preferredTranslationLanguage;
    }

    /**
     * Read from the person settings rather than the translation service, so it can differ from the
     * preferred language; null when unset.
     */
    @CheckForNull
    public TranslationLanguage getBackendTranslationLanguage() {
        return _backendTranslationLanguage;
    }

    @Nonnull
    public String getPlatformName() {
        return _platformName;
    }

    /**
     * Renders the fields by name for logging, with the tenant name in its escaped form.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper( this.getClass() ).add( "locale", this._locale ).add( "userId", this._userId )
                .add( "currentVersion", this._currentVersion ).add( "tenantId", this._tenantId )
                .add( "tenantName", this._tenantName )
                .add( "toggles", this._toggles )
                .add("microsoftTeamsEnabled", this._microsoftTeamsEnabled)
                .add("newNotificationCenterEnabled", this._newNotificationCenterEnabled)
                .add("translationEnabled", this._translationEnabled)
                .add("backendTranslationEnabled", this._backendTranslationEnabled)
                .add( "preferredTranslationLanguage", this._preferredTranslationLanguage )
                .add( "backendTranslationLanguage", this._backendTranslationLanguage )
                .add( "platformName", this._platformName )
                .add( "maxUploadFileSize", this._maxUploadFileSize ).toString();
    }

}
