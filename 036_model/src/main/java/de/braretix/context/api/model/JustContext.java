/*
 * Holds a fixed set of context values for one user: locale, user id, current version, optional
 * tenant id and name, a map of named boolean toggles, flags for Microsoft Teams and for
 * translation, an optional preferred translation language and a platform name. Every field is
 * final and set only in the constructor, which stores each argument as given except the tenant
 * name, which it HTML-escapes first. The getters return the stored references, and toString lists
 * all fields for logging.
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
  private final String             _locale;
  private final PersonId           _userId;
  /**
   * Keyed by toggle name; ImmutableMap permits no null keys or values, so a lookup gives true,
   * false, or null for a name that is absent.
   */
  private final ImmutableMap<String, Boolean> _toggles;
  private final TenantId _tenantId;
  private final String _tenantName;
  private final String _currentVersion;
  private final boolean            _microsoftTeamsEnabled;
  private final boolean            _translationEnabled;
  private final boolean            _backendTranslationEnabled;
  private final TranslationLanguage _preferredTranslationLanguage;
  private final String _platformName;

  public JustContext(String locale, PersonId userId, String currentVersion,
      @Nullable TenantId tenantId, @Nullable String tenantName,
      ImmutableMap<String, Boolean> toggles,
      boolean microsoftTeamsEnabled,
      boolean translationEnabled, boolean backendTranslationEnabled,
      @Nullable TranslationLanguage preferredTranslationLanguage, String platformName) {
    super();
    _locale = locale;
    _userId = userId;
    _currentVersion = currentVersion;
    _tenantId = tenantId;
    // The name is escaped once, here, so callers must not escape it again. For example, "A&B" is
    // stored as "A&amp;B", and a second pass would show "A&amp;amp;B". With UTF-8 only markup
    // characters are replaced, so non-ASCII letters stay as they are.
    _tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
    // Kept as the same instance without copying, since an ImmutableMap cannot change; getToggles
    // therefore hands callers a map they cannot modify.
    _toggles = toggles;
    _microsoftTeamsEnabled = microsoftTeamsEnabled;
    _translationEnabled = translationEnabled;
    _backendTranslationEnabled = backendTranslationEnabled;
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

  /**
   * Null when no tenant was given; the tenant id and tenant name are stored independently, so
   * either can be null while the other is set.
   */
  @CheckForNull
  public TenantId getTenantId() {
    return _tenantId;
  }

  /**
   * Returns the HTML-escaped name of the tenant or <code>null</code> if none
   * was given.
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

  public boolean isBackendTranslationEnabled() {
    return _backendTranslationEnabled;
  }

  @CheckForNull
  public TranslationLanguage getPreferredTranslationLanguage() {
    return _preferredTranslationLanguage;
  }

  @Nonnull
  public String getPlatformName() {
    return _platformName;
  }

  @Override
  public String toString() {
    // The tenant name is printed in its escaped form, so "A&B" appears as "A&amp;B"; the toggle
    // map is printed in full.
    return MoreObjects.toStringHelper(getClass()).add("locale", _locale)
        .add("userId", _userId).add("currentVersion", _currentVersion)
        .add("tenantId", _tenantId)
        .add("tenantName", _tenantName)
        .add("toggles", _toggles)
        .add("microsoftTeamsEnabled", _microsoftTeamsEnabled)
        .add("translationEnabled", _translationEnabled)
        .add("backendTranslationEnabled", _backendTranslationEnabled)
        .add("preferredTranslationLanguage",
            _preferredTranslationLanguage)
        .add("platformName", _platformName)
        .toString();
  }

}
