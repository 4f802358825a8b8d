/*
 * Holds the data getContext returns to a client: locale, user, version, optional tenant, feature
 * toggles, Teams and translation flags, polling interval, preferred translation language and
 * platform name. Every field is final and set only in the constructor. The constructor stores each
 * argument as given, except the tenant name, which it escapes once. The getters return the stored
 * values, and toString lists them all.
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
     * Maps a toggle name to its state, e.g. superdriveEnabled to the superdrive setting; as an
     * ImmutableMap it cannot be changed through the getter.
     */
    private final ImmutableMap<String, Boolean> _toggles;

    /**
     * When built by getContext, a null id always comes with a null name, but a set id can still
     * come with a null name if the tenant is not found.
     */
    private final TenantId _tenantId;

    private final String _tenantName;

    private final String _currentVersion;

    private final boolean _microsoftTeamsEnabled;

    private final int _pollingIntervalInSeconds;

    private final boolean _translationEnabled;

    /**
     * Null when the translation service gave no language for the user; it is kept even if
     * _translationEnabled is false.
     */
    private final TranslationLanguage _preferredTranslationLanguage;

    private final String _platformName;

    public JustContext(
            final String locale,
            final PersonId userId,
            final String currentVersion,
            @Nullable final TenantId tenantId,
            @Nullable final String tenantName,
            final ImmutableMap<String, Boolean> toggles,
            final boolean microsoftTeamsEnabled,
            final int pollingIntervalInSeconds,
            final boolean translationEnabled,
            @Nullable final TranslationLanguage preferredTranslationLanguage,
            final String platformName) {
        _locale = locale;
        _userId = userId;
        _currentVersion = currentVersion;
        _tenantId = tenantId;
        /*
         * The tenant name is HTML-escaped, so no stored cross site scripting attacks are possible through it.
         */
        _tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
        _toggles = toggles;
        _microsoftTeamsEnabled = microsoftTeamsEnabled;
        _pollingIntervalInSeconds = pollingIntervalInSeconds;
        _translationEnabled = translationEnabled;
        _preferredTranslationLanguage = preferredTranslationLanguage;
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
     * Returns the already escaped name: for example, "A & B" comes back as "A &amp; B". Escaping
     * it again would double-escape the name, turning "&amp;" into "&amp;amp;".
     */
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

    @Nonnull
    public String getPlatformName() {
        return _platformName;
    }

    /**
     * Prints the stored, already escaped tenant name, so the output shows entities such as &amp;
     * rather than the raw name.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("locale", _locale)
                .add("userId", _userId)
                .add("currentVersion", _currentVersion)
                .add("tenantId", _tenantId)
                .add("tenantName", _tenantName)
                .add("toggles", _toggles)
                .add("microsoftTeamsEnabled", _microsoftTeamsEnabled)
                .add("pollingIntervalInSeconds", _pollingIntervalInSeconds)
                .add("translationEnabled", _translationEnabled)
                .add("preferredTranslationLanguage", _preferredTranslationLanguage)
                .add("platformName", _platformName)
                .toString();
    }
}
