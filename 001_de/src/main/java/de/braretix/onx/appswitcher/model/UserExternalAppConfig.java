/*
 * Holds one user's configuration entry for an external app: id, display name, URL, colour, an
 * optional icon, an iframe flag, a same-tab flag and an initial visibility. Instances come only
 * from the Jackson creator constructor and are immutable once built. Equality, hashing and
 * toString cover all eight fields, including the name. Visitors are sent to visitExternalApp,
 * which lets callers handle core and external entries separately through the shared UserAppConfig
 * interface.
 */
package de.braretix.onx.appswitcher.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UserExternalAppConfig implements UserAppConfig {
  private final AppId _appId;
  private final String _name;
  private final String _url;
  private final String _appColor;
  private final String _icon;
  private final boolean _iFrameApp;
  private final boolean _openInSameTab;
  private final InitialVisibility _initialVisibility;

  /**
   * Every property except icon is marked required; a missing icon leaves the field null, which is
   * why its getter is CheckForNull.
   */
  @JsonCreator
  public UserExternalAppConfig(@JsonProperty(value = "appId", required = true) final AppId appId,
                               @JsonProperty(value = "name", required = true) final String name,
                               @JsonProperty(value = "url", required = true) final String url,
                               @JsonProperty(value = "appColor", required = true) final String appColor,
                               @Nullable @JsonProperty(value = "icon", required = false) final String icon,
                               @JsonProperty(value = "iFrameApp", required = true) final boolean iFrameApp,
                               @JsonProperty(value = "openInSameTab", required = true) final boolean openInSameTab,
                               @JsonProperty(value = "initialVisibility", required = true) final InitialVisibility initialVisibility) {
    _appId = appId;
    _name = name;
    _url = url;
    _appColor = appColor;
    _icon = icon;
    _iFrameApp = iFrameApp;
    _openInSameTab = openInSameTab;
    _initialVisibility = initialVisibility;
  }

  @Override
  public AppId getAppId() {
    return _appId;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public JustAppType getType() {
    return JustAppType.EXTERNAL;
  }

  @Nonnull
  public String getUrl() {
    return _url;
  }

  @Nonnull
  public String getAppColor() {
    return _appColor;
  }

  /**
   * Returns null when the JSON gave no icon, so callers must check before use.
   */
  @CheckForNull
  public String getIcon() {
    return _icon;
  }

  public boolean isiFrameApp() {
    return _iFrameApp;
  }

  public boolean isOpenInSameTab() {
    return _openInSameTab;
  }

  @Override
  public InitialVisibility getInitialVisibility() {
    return _initialVisibility;
  }

  @Override
  public <T> T visit(Visitor<T> v) {
    return v.visitExternalApp(this);
  }

  @Nonnull
  private Object[] hashObjects() {
    // Both boolean flags are autoboxed into the array. The order differs from the constructor, but
    // equals and hashCode both use this one array, so they stay consistent.
    return new Object[] {
      _appId, _name, _url, _icon, _appColor, _iFrameApp, _initialVisibility, _openInSameTab
    };
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || obj instanceof UserExternalAppConfig && Arrays.equals(hashObjects(), ((UserExternalAppConfig)obj).hashObjects());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(hashObjects());
  }

  @Override
  public String toString() {
    // Unlike the core app config, the name is included here as well.
    return MoreObjects.toStringHelper(this)
      .add("appId", _appId)
      .add("name", _name)
      .add("url", _url)
      .add("icon", _icon)
      .add("appColor", _appColor)
      .add("iFrameApp", _iFrameApp)
      .add("openInSameTab", _openInSameTab)
      .add("initialVisibility", _initialVisibility)
      .toString();
  }

}
