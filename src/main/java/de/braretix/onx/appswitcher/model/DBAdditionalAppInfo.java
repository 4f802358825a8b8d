/*
 * Mutable row object for an external app's extra settings, built either by the full constructor or
 * by the no-argument constructor plus setters. fromAppConfig maps an AppConfig to this row when
 * the config carries the external-app fields, and returns null otherwise. Equality and hashing
 * cover all six fields in a fixed order.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Additional information of an application.
 */
@ParametersAreNonnullByDefault
public class DBAdditionalAppInfo {

  private AppId _appId;
  private String _url;
  @Nullable
  private String _icon;
  private String _color;
  private boolean _iframeApp;
  private boolean _openInSameTab;

  @Deprecated
  public DBAdditionalAppInfo() {
  }

  public DBAdditionalAppInfo(
      AppId appId,
      String url,
      @Nullable String icon,
      String color,
      boolean iframeApp,
      boolean openInSameTab) {
    _appId = appId;
    _url = url;
    _icon = icon;
    _color = color;
    _iframeApp = iframeApp;
    _openInSameTab = openInSameTab;
  }

  @Nonnull
  public AppId getAppId() {
    return _appId;
  }

  public void setAppId(AppId appId) {
    _appId = appId;
  }

  @Nonnull
  public String getUrl() {
    return _url;
  }

  public void setUrl(String url) {
    _url = url;
  }

  @CheckForNull
  public String getIcon() {
    return _icon;
  }

  public void setIcon(@Nullable String icon) {
    _icon = icon;
  }

  @Nonnull
  public String getColor() {
    return _color;
  }

  public void setColor(String color) {
    _color = color;
  }

  public boolean isIframeApp() {
    return _iframeApp;
  }

  public void setIframeApp(boolean iframeApp) {
    _iframeApp = iframeApp;
  }

  public boolean isOpenInSameTab() {
    return _openInSameTab;
  }

  public void setOpenInSameTab(boolean openInSameTab) {
    _openInSameTab = openInSameTab;
  }

  /**
   * Uses the same field order as the toString output; equals and hashCode both use this array,
   * which keeps them consistent.
   */
  @Nonnull
  private Object[] hashObjects() {
    return
        new Object[] { _appId, _url, _icon, _color, _iframeApp, _openInSameTab };
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || obj instanceof DBAdditionalAppInfo
                              && Arrays.equals(hashObjects(), ((DBAdditionalAppInfo) obj).hashObjects());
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
            .add("url", _url)
            .add("icon", _icon)
            .add("color", _color)
            .add("iframeApp", _iframeApp)
            .add("openInSameTab", _openInSameTab)
            .toString();
  }

  @Nullable
  public static DBAdditionalAppInfo fromAppConfig(AppConfig appConfig) {
    String appColor = appConfig.getAppColor();
    String icon = appConfig.getIcon();
    Boolean iframeApp = appConfig.getIframeApp();
    String url = appConfig.getUrl();
    // A missing flag counts as false, since the primitive field cannot hold null.
    boolean openInSameTab = appConfig.isOpenInSameTab() != null && appConfig.isOpenInSameTab();

    // color, url and iframeApp mandatory attribute
    if (url != null && appColor != null && iframeApp != null) {
      return
          new DBAdditionalAppInfo(appConfig.getAppId(), url, icon, appColor, iframeApp, openInSameTab);
    }

    return null;
  }
}
