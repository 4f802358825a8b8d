/*
 * Stored configuration of one core app. It implements DBAppConfig and adds the app color, the
 * CoreApp and an int position. All values are set once in the constructor and are never validated
 * or changed.
 */
package de.braretix.onx.app.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.permission.client.model.CoreApp;

import org.jspecify.annotations.Nullable;

public class DBCoreAppConfig implements DBAppConfig {
  private final AppId _id;

  private final TenantId _tenantId;

  private final String _appColor;

  private final String _homeScreenAppColor;

  private final boolean _active;

  private final CoreApp _app;

  /**
   * Position is held per app here, while AppConfigPositionsDto carries the positions for a whole
   * tenant at once.
   */
  private final int _position;

  /**
   * May be null, as in AppIconDto, while iconDefaultUrl carries no such marker.
   */
  private final @Nullable DriveDocumentId _iconDocumentId;

  private final String _iconDefaultUrl;

  private final String _name;

  /**
   * Callers pass position before app, the reverse of the field declarations. Both colors are
   * adjacent Strings, so swapping them still compiles.
   */
  public DBCoreAppConfig(final AppId id, final TenantId tenantId, final String appColor,
      final String homeScreenAppColor, final boolean active, final int position,
      final CoreApp app, final @Nullable DriveDocumentId iconDocumentId, final String iconDefaultUrl,
      final String name) {
    _id = id;
    _tenantId = tenantId;
    _position = position;
    _appColor = appColor;
    _homeScreenAppColor = homeScreenAppColor;
    _active = active;
    _app = app;
    _iconDocumentId = iconDocumentId;
    _iconDefaultUrl = iconDefaultUrl;
    _name = name;
  }

  @Override
  public AppId getId() {
    return _id;
  }

  @Override
  public TenantId getTenantId() {
    return _tenantId;
  }

  @Override
  public String getHomeScreenAppColor() {
    return _homeScreenAppColor;
  }

  /**
   * Separate from getHomeScreenAppColor and not part of DBAppConfig, so code holding only the
   * interface cannot read it.
   */
  public String getAppColor() {
    return _appColor;
  }

  @Override
  public boolean isActive() {
    return _active;
  }

  public CoreApp getApp() {
    return _app;
  }

  public int getPosition() {
    return _position;
  }

  @Override
  public @Nullable DriveDocumentId getIconDocumentId() {
    return _iconDocumentId;
  }

  @Override
  public String getIconDefaultUrl() {
    return _iconDefaultUrl;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId)
        .add("appColor", _appColor).add("homeScreenAppColor", _homeScreenAppColor)
        .add("active", _active).add("app", _app).add("position", _position)
        .add("iconDocumentId", _iconDocumentId).add("iconDefaultUrl", _iconDefaultUrl)
        .add("name", _name).toString();
  }
}
