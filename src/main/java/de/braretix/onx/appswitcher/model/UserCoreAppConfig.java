/*
 * Switcher entry for a core app. The service builds it from a stored core config, or as the lone
 * admin entry when there is no tenant. Equality and hash code look only at app id, core app and
 * initial visibility. Two entries that differ only in name, position, icon or colours therefore
 * compare equal and collapse in a set.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.permission.client.model.CoreApp;

import java.util.Arrays;

import org.jspecify.annotations.Nullable;

public class UserCoreAppConfig implements UserAppConfig {
  private final AppId _appId;
  private final CoreApp _app;
  private final String _name;
  private final InitialVisibility _initialVisibility;
  /**
   * Boxed from the int constructor argument, so getPosition never returns null for a core entry
   * despite its annotation.
   */
  private final Integer _position;
  private final @Nullable DriveDocumentId _appIcon;
  private final String _iconDefaultUrl;
  private final String _appColor;
  private final String _homeScreenAppColor;

  /**
   * The last two arguments are the home-screen colour and then the app colour, the reverse of the
   * field order, so callers must pass them in that sequence.
   */
  public UserCoreAppConfig(
      final CoreApp app,
      final String name,
      final InitialVisibility initialVisibility,
      final AppId appId,
      final int position,
      final @Nullable DriveDocumentId driveDocumentId,
      final String iconDefaultUrl,
      final String homeScreenAppColor,
      final String appColor) {
    _app = app;
    _name = name;
    _initialVisibility = initialVisibility;
    _appId = appId;
    _position = position;
    // May be null, in which case getIcon yields null; iconDefaultUrl is stored separately.
    _appIcon = driveDocumentId;
    _iconDefaultUrl = iconDefaultUrl;
    _appColor = appColor;
    _homeScreenAppColor = homeScreenAppColor;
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
    return JustAppType.CORE;
  }

  @Override
  public InitialVisibility getInitialVisibility() {
    return _initialVisibility;
  }

  @Override
  public @Nullable Integer getPosition() {
    return _position;
  }

  public CoreApp getApp() {
    return _app;
  }

  @Override
  public @Nullable DriveDocumentId getAppIcon() {
    return _appIcon;
  }

  @Override
  public String getHomeScreenAppColor() {
    return _homeScreenAppColor;
  }

  public @Nullable String getAppColor() {
    return _appColor;
  }

  public String getIconDefaultUrl() {
    return _iconDefaultUrl;
  }

  /**
   * Dispatches to visitCoreApp with this entry.
   */
  @Override
  public <T> T visit(final UserAppConfig.Visitor<T> v) {
    return v.visitCoreApp(this);
  }

  /**
   * Both equals and hashCode use these fields, which keeps them consistent; a field added here
   * changes both.
   */
  private Object[] hashObjects() {
    return new Object[]{_appId, _app, _initialVisibility};
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj ||
        (obj instanceof UserCoreAppConfig) &&
            Arrays.equals(hashObjects(), ((UserCoreAppConfig) obj).hashObjects());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(hashObjects());
  }

  @Override
  public String toString() {
    // Prints every field, including those that equals ignores.
    return MoreObjects.toStringHelper(this)
        .add("appId", _appId)
        .add("app", _app)
        .add("name", _name)
        .add("initialVisibility", _initialVisibility)
        .add("position", _position)
        .add("appIcon", _appIcon)
        .add("iconDefaultUrl", _iconDefaultUrl)
        .add("appColor", _appColor)
        .add("homeScreenAppColor", _homeScreenAppColor)
        .toString();
  }
}
