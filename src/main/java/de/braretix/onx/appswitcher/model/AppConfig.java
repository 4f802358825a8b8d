/*
 * Holds one app's display config as an immutable, JSON-serializable value, and builds it from the
 * two database rows via fromDBModels. The constructor decides the app kind by whether the id
 * resolves to a CoreApp. Core apps drop url, color, icon and both flags, while other apps must
 * supply url, color and the iframe flag. Getters for the optional fields are left out of JSON when
 * null, so a core app serializes with only appId and name. Equality and hashing cover all seven
 * fields.
 */
package de.braretix.onx.appswitcher.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The app config contains the name, url and additional informations of an application.
 */
@ParametersAreNonnullByDefault
public class AppConfig {

  private final AppId _appId;
  private final String _name;
  @CheckForNull
  private final String _url;
  @CheckForNull
  private final String _icon;
  @CheckForNull
  private final String _appColor;
  @CheckForNull
  private final Boolean _iframeApp;
  @CheckForNull
  private final Boolean _openInSameTab;

  @JsonCreator
  public AppConfig(
      @JsonProperty(value = "appId", required = true) AppId appId,
      @JsonProperty(value = "name", required = true) String name,
      @JsonProperty(value = "url", required = false) @Nullable String url,
      @JsonProperty(value = "appColor", required = false) @Nullable String appColor,
      @JsonProperty(value = "icon", required = false) @Nullable String icon,
      @JsonProperty(value = "iframeApp", required = false) @Nullable Boolean iframeApp,
      @JsonProperty(value = "openInSameTab", required = false) @Nullable Boolean openInSameTab) {

    _appId = appId;
    _name = name;
    // The kind is decided by the id alone, so values passed for a core app are discarded rather
    // than rejected.
    boolean isCoreApp = CoreApp.byAppId(_appId) != null;
    if (isCoreApp) {
      _url = null;
      _appColor = null;
      _icon = null;
      _iframeApp = null;
      _openInSameTab = null;
    } else {
      // Icon and openInSameTab stay optional; if any of these three is missing, construction
      // fails, also when Jackson builds the object through this constructor.
      if (url == null || appColor == null || iframeApp == null) {
        throw new IllegalArgumentException("External Apps have to define url, appColor and iframeApp flag");
      }
      _url = url;
      _appColor = appColor;
      _icon = icon;
      _iframeApp = iframeApp;
      // A missing openInSameTab becomes FALSE, so an external app never holds null here; icon may
      // still be null.
      _openInSameTab = openInSameTab == null ? Boolean.FALSE : openInSameTab;
    }
  }

  @Nonnull
  public AppId getAppId() {
    return _appId;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @CheckForNull
  public String getUrl() {
    return _url;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @CheckForNull
  public String getAppColor() {
    return _appColor;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @CheckForNull
  public String getIcon() {
    return _icon;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @CheckForNull
  public Boolean getIframeApp() {
    return _iframeApp;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @CheckForNull
  public Boolean isOpenInSameTab() {
    return _openInSameTab;
  }

  @Nonnull
  private Object[] hashObjects() {
    return
        new Object[] { _appId, _name, _url, _icon, _appColor, _iframeApp, _openInSameTab };
  }

  @Override
  public boolean equals(Object obj) {
    // The field arrays are compared element by element in a fixed order, which keeps equals
    // consistent with hashCode.
    return this == obj || obj instanceof AppConfig && Arrays.equals(hashObjects(), ((AppConfig) obj).hashObjects());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(hashObjects());
  }

  @Override
  public String toString() {
    return
        MoreObjects.toStringHelper(this)
            .add("appId", _appId)
            .add("name", _name)
            .add("url", _url)
            .add("icon", _icon)
            .add("appColor", _appColor)
            .add("iframeApp", _iframeApp)
            .add("openInSameTab", _openInSameTab)
            .toString();
  }

  /**
   * Returns null only for a non-core row that lacks additional info; otherwise each info field is
   * taken from the info row, or is null when there is none. For example, a core row with no info
   * yields an AppConfig with only id and name, provided its id also resolves to a CoreApp, because
   * the constructor decides the kind from the id, not from dbApp.isCoreApp().
   */
  @CheckForNull
  public static AppConfig fromDBModels(DBApp dbApp, @Nullable DBAdditionalAppInfo dbAdditionalAppInfo) {
    if (!dbApp.isCoreApp() && dbAdditionalAppInfo == null) {
      return null;
    }
    return
        new AppConfig(
            dbApp.getId(),
            dbApp.getName(),
            (dbAdditionalAppInfo != null) ? dbAdditionalAppInfo.getUrl() : null,
            (dbAdditionalAppInfo != null) ? dbAdditionalAppInfo.getColor() : null,
            (dbAdditionalAppInfo != null) ? dbAdditionalAppInfo.getIcon() : null,
            (dbAdditionalAppInfo != null) ? dbAdditionalAppInfo.isIframeApp() : null,
            (dbAdditionalAppInfo != null) ? dbAdditionalAppInfo.isOpenInSameTab() : null
        );
  }
}
