/*
 * Holds the per-user context handed to the client. Each field is final and set once in the
 * constructor. The getters return the stored values as they are, and toString prints every field.
 * The tenant id and tenant name are the only values declared nullable, and the constructor changes
 * only the tenant name, by HTML-escaping it.
 */
package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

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
   * The map runs from toggle names to on/off flags. Guava's ImmutableMap cannot hold null keys or
   * values, so every listed toggle has a definite value.
   */
  private final ImmutableMap<String, Boolean> _toggles;

  /**
   * This is null when the request had no tenant. It can be set while the tenant name is null,
   * because the name comes from a separate lookup.
   */
  private final TenantId _tenantId;
  private final String _tenantName;
  private final String _currentVersion;

  private final boolean _powerBarEnabled;
  private final boolean _translationEnabled;

  /**
   * Holds the product of the client polling interval and the read poll ratio, not the raw
   * interval.
   */
  private final int _pollingIntervalInSeconds;

  public JustContext(String locale, PersonId userId, String currentVersion,
                     @Nullable TenantId tenantId, @Nullable String tenantName,
                     ImmutableMap<String, Boolean> toggles, boolean powerBarEnabled, boolean translationEnabled,
                     int pollingIntervalInSeconds) {
    _locale = locale;
    _userId = userId;
    _currentVersion = currentVersion;
    _tenantId = tenantId;
    // The tenant name is HTML-escaped once here, so the getter returns escaped text; for example
    // "A&B" is stored as "A&amp;B". Escaping it again later would double-encode. A null name stays
    // null.
    _tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
    _toggles = toggles;
    _powerBarEnabled = powerBarEnabled;
    _translationEnabled = translationEnabled;
    _pollingIntervalInSeconds = pollingIntervalInSeconds;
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

  public boolean isPowerBarEnabled() {
    return _powerBarEnabled;
  }

  public boolean isTranslationEnabled() {
    return _translationEnabled;
  }

  public int getPollingIntervalInSeconds() {
    return _pollingIntervalInSeconds;
  }

  @Override
  public String toString() {
    // The output holds the escaped tenant name rather than the original. MoreObjects prints null
    // fields as the word null.
    return MoreObjects.toStringHelper(getClass())
      .add("locale", _locale)
      .add("userId", _userId)
      .add("currentVersion", _currentVersion)
      .add("tenantId", _tenantId)
      .add("tenantName", _tenantName)
      .add("toggles", _toggles)
      .add("powerBarEnabled", _powerBarEnabled)
      .add("translationEnabled", _translationEnabled)
      .add("pollingIntervalInSeconds", _pollingIntervalInSeconds)
      .toString();
  }
}
