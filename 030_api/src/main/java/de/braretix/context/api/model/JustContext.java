/*
 * Holds an immutable per-user snapshot of locale, user, server version, tenant, feature toggles
 * and client settings. Every field is final and set once in the constructor, and the getters
 * return the stored values unchanged. The only transformation is the HTML escaping of the tenant
 * name, and toString prints every field for logging.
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
   * Maps toggle names to their on or off state; the ImmutableMap type keeps holders from changing
   * the entries.
   */
  private final ImmutableMap<String, Boolean> _toggles;
  private final TenantId _tenantId;
  private final String _tenantName;
  private final String _currentVersion;
  private final boolean _powerBarEnabled;
  /**
   * Stored as given with no range check, for example 15 when the caller multiplied 5 by 3.
   */
  private final int _pollingIntervalInSeconds;
  private final boolean _translationEnabled;
  private final TranslationLanguage _preferredTranslationLanguage;

  /**
   * The class default makes unannotated parameters non-null, but nothing here checks them, so
   * callers must pass a locale, user id, version and toggles map; only tenant id, tenant name and
   * preferred language may be null.
   */
  public JustContext(
      final String locale,
      final PersonId userId,
      final String currentVersion,
      @Nullable final TenantId tenantId,
      @Nullable final String tenantName,
      final ImmutableMap<String, Boolean> toggles,
      final boolean powerBarEnabled,
      final int pollingIntervalInSeconds,
      final boolean translationEnabled,
      @Nullable final TranslationLanguage preferredTranslationLanguage) {

    _locale = locale;
    _userId = userId;
    _currentVersion = currentVersion;
    _tenantId = tenantId;
    // The name is HTML-escaped once here, so the stored and returned value is already escaped;
    // escaping it again downstream would show entities such as "&amp;amp;". For example "A & B" is
    // stored as "A &amp; B". Null stays null.
    _tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
    _toggles = toggles;
    _powerBarEnabled = powerBarEnabled;
    _pollingIntervalInSeconds = pollingIntervalInSeconds;
    _translationEnabled = translationEnabled;
    _preferredTranslationLanguage = preferredTranslationLanguage;
  }

  @SuppressWarnings("unused")
  @Nonnull
  public String getLocale() {
    return _locale;
  }

  @Nonnull
  public PersonId getUserId() {
    return _userId;
  }

  @SuppressWarnings("unused")
  @Nonnull
  public ImmutableMap<String, Boolean> getToggles() {
    return _toggles;
  }

  @SuppressWarnings("unused")
  @Nonnull
  public String getCurrentVersion() {
    return _currentVersion;
  }

  /**
   * Null when the context was built without a tenant.
   */
  @CheckForNull
  public TenantId getTenantId() {
    return _tenantId;
  }

  /**
   * Returns the escaped form, or null when no name was given.
   */
  @CheckForNull
  public String getTenantName() {
    return _tenantName;
  }

  public boolean isPowerBarEnabled() {
    return _powerBarEnabled;
  }

  public boolean isTranslationEnabled() {
    return _translationEnabled;
  }

  public int getPollingIntervalInSeconds() {
    return _pollingIntervalInSeconds;
  }

  /**
   * Null when no preferred language was supplied.
   */
  @CheckForNull
  public TranslationLanguage getPreferredTranslationLanguage() {
    return _preferredTranslationLanguage;
  }

  /**
   * The output includes the user id and the escaped tenant name, so any log line that prints this
   * object carries both.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this.getClass())
        .add("locale", _locale)
        .add("userId", _userId)
        .add("currentVersion", _currentVersion)
        .add("tenantId", _tenantId)
        .add("tenantName", _tenantName)
        .add("toggles", _toggles)
        .add("powerBarEnabled", _powerBarEnabled)
        .add("pollingIntervalInSeconds", _pollingIntervalInSeconds)
        .add("translationEnabled", _translationEnabled)
        .add("preferredTranslationLanguage", _preferredTranslationLanguage)
        .toString();
  }
}
