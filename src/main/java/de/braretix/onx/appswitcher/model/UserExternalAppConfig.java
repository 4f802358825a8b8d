/*
 * Switcher entry for an external app, holding its URL, open-mode flags and the clients it is
 * configured for. The service sets the iframe and same-tab flags from the stored open mode, so
 * both are false for a new-tab app. Equality and hash code cover id, name, URL, icon, home-screen
 * colour, both flags and visibility. They leave out position, default icon URL and clients, so
 * entries that differ only there compare equal.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Arrays;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public class UserExternalAppConfig implements UserAppConfig {
  private final AppId _appId;
  private final String _name;
  private final String _url;
  private final String _homeScreenAppColor;
  private final @Nullable DriveDocumentId _appIcon;
  private final boolean _iFrameApp;
  private final boolean _openInSameTab;
  private final InitialVisibility _initialVisibility;
  /**
   * Boxed and taken as given, so it can be null; the service sort then places this entry last.
   */
  private final Integer _position;
  private final String _iconDefaultUrl;
  /**
   * Stored as passed in the constructor, without a copy.
   */
  private final Set<ExternalAppConfigClient> _clients;

  public UserExternalAppConfig(
      final AppId appId,
      final String name,
      final String url,
      final String homeScreenAppColor,
      final @Nullable DriveDocumentId icon,
      final boolean iFrameApp,
      final boolean openInSameTab,
      final InitialVisibility initialVisibility,
      final Integer position,
      final String iconDefaultUrl,
      final Set<ExternalAppConfigClient> clients) {
    _appId = appId;
    _name = name;
    _url = url;
    _homeScreenAppColor = homeScreenAppColor;
    _appIcon = icon;
    _iFrameApp = iFrameApp;
    _openInSameTab = openInSameTab;
    _initialVisibility = initialVisibility;
    _position = position;
    _iconDefaultUrl = iconDefaultUrl;
    // Every field is set straight from its argument, with no checks for null.
    _clients = clients;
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

  public String getUrl() {
    return _url;
  }

  @Override
  public String getHomeScreenAppColor() {
    return _homeScreenAppColor;
  }

  public boolean isIFrameApp() {
    return _iFrameApp;
  }

  public boolean isOpenInSameTab() {
    return _openInSameTab;
  }

  /**
   * Unlike the core entry, this can return null, and the service sort puts such entries last.
   */
  @Override
  public Integer getPosition() {
    return _position;
  }

  public String getIconDefaultUrl() {
    return _iconDefaultUrl;
  }

  @Override
  public InitialVisibility getInitialVisibility() {
    return _initialVisibility;
  }

  public Set<ExternalAppConfigClient> getClients() {
    return _clients;
  }

  /**
   * Dispatches to visitExternalApp with this entry.
   */
  @Override
  public <T> T visit(final UserAppConfig.Visitor<T> v) {
    return v.visitExternalApp(this);
  }

  /**
   * Both equals and hashCode use this array, so any field added here changes both.
   */
  private Object[] hashObjects() {
    return new Object[]{
        _appId, _name, _url, _appIcon, _homeScreenAppColor, _iFrameApp, _initialVisibility,
        _openInSameTab
    };
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj ||
        (obj instanceof UserExternalAppConfig) &&
            Arrays.equals(hashObjects(), ((UserExternalAppConfig) obj).hashObjects());
  }

  @Override
  public @Nullable DriveDocumentId getAppIcon() {
    return _appIcon;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(hashObjects());
  }

  @Override
  public String toString() {
    // The appColor label shows the home-screen colour; position and default icon URL are not
    // printed.
    return MoreObjects.toStringHelper(this)
        .add("appId", _appId)
        .add("name", _name)
        .add("url", _url)
        .add("appIcon", _appIcon)
        .add("appColor", _homeScreenAppColor)
        .add("iFrameApp", _iFrameApp)
        .add("openInSameTab", _openInSameTab)
        .add("initialVisibility", _initialVisibility)
        .add("clients", _clients)
        .toString();
  }
}
