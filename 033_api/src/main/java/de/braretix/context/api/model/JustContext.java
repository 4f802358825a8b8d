/*
 * Holds an immutable snapshot of per-user context data: locale, user and tenant identity, feature
 * toggles, version, integration and translation flags, and a polling interval. All values are
 * fixed in the constructor and exposed through getters, and only the tenant name is changed on the
 * way in. Tenant id, tenant name and preferred translation language may be null. The other
 * references are marked non-null, but nothing checks them.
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

@ParametersAreNonnullByDefault
public class JustContext {
    private final String _locale;
    private final PersonId _userId;
    /**
     * Maps toggle names to their on/off state. The immutable map type means neither this class nor
     * its callers can change the entries.
     */
    private final ImmutableMap<String, Boolean> _toggles;
    private final TenantId _tenantId;
    private final String _tenantName;
    private final String _currentVersion;
    private final boolean _microsoftTeamsEnabled;
    /**
     * Stored as passed, with no range check, so zero or negative values reach callers unchanged.
     */
    private final int _pollingIntervalInSeconds;
    private final boolean _translationEnabled;
    private final TranslationLanguage _preferredTranslationLanguage;

    /**
     * Suppresses the static-analysis warning about too many parameters, since this constructor
     * takes ten. The two booleans share a type, so passing them in swapped order would still
     * compile.
     */
    @SuppressWarnings("squid:S107")
    public JustContext(String locale, PersonId userId, String currentVersion, @Nullable TenantId tenantId,
            @Nullable String tenantName, ImmutableMap<String, Boolean> toggles, boolean microsoftTeamsEnabled,
            int pollingIntervalInSeconds, boolean translationEnabled,
            @Nullable TranslationLanguage preferredTranslationLanguage) {
        _locale = locale;
        _userId = userId;
        _currentVersion = currentVersion;
        _tenantId = tenantId;
        // The tenant name is HTML-escaped once at construction, so the getter and toString return
        // escaped text. For example, "A&B" is stored as "A&amp;B", and escaping it again would
        // produce "A&amp;amp;B". A null name stays null.
        _tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
        _toggles = toggles;
        _microsoftTeamsEnabled = microsoftTeamsEnabled;
        _pollingIntervalInSeconds = pollingIntervalInSeconds;
        _translationEnabled = translationEnabled;
        _preferredTranslationLanguage = preferredTranslationLanguage;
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

    @CheckForNull
    public String getTenantName() {
        return _tenantName;
    }

    public boolean isMicrosoftTeamsEnabled() {
        return _microsoftTeamsEnabled;
    }

    public boolean isTranslationEnabled() {
        return _translationEnabled;
    }

    public int getPollingIntervalInSeconds() {
        return _pollingIntervalInSeconds;
    }

    @CheckForNull
    public TranslationLanguage getPreferredTranslationLanguage() {
        return _preferredTranslationLanguage;
    }

    @Override
    public String toString() {
        // Lists every field, including the user id and the escaped tenant name. Null fields are
        // printed as null rather than left out.
        return MoreObjects.toStringHelper(getClass())
                .add("locale", _locale).add("userId", _userId).add("currentVersion", _currentVersion)
                .add("tenantId", _tenantId).add("tenantName", _tenantName).add("toggles", _toggles)
                .add("microsoftTeamsEnabled", _microsoftTeamsEnabled)
                .add("pollingIntervalInSeconds", _pollingIntervalInSeconds)
                .add("translationEnabled", _translationEnabled)
                .add("preferredTranslationLanguage", _preferredTranslationLanguage)
                .toString();
    }
}
